/*
 * Exports the plans with the given ids as one XML document, either to a file in a resource-named
 * directory under external storage or to an in-memory buffer. Both public methods set up an
 * XmlSerializer and hand it to the private write. That method wraps the plans in a single presets
 * root and delegates each plan to PlanWriter. Any exception, from the DAO, the serializer or I/O,
 * reaches callers wrapped in a WriteException.
 */
package fi.pritenix.impetus.xml.writer;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.db.dao.PlanDao;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.xml.exception.WriteException;
import fi.pritenix.impetus.xml.XmlStrings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ImpetusWriter {

	public static File write(long[] planIds, String filename, Context context, PlanDao planDao) throws WriteException {
		File dir = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(R.string.str_dir_default));
		// ".xml" is always appended; if the file already exists, createNewFile just returns false
		// and the stream below truncates it.
		File xmlFile = new File(dir, filename + ".xml");
		FileOutputStream fileos = null;
		try {
			dir.mkdirs();
			xmlFile.createNewFile();
			fileos = new FileOutputStream(xmlFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fileos, "UTF-8");
			write(serializer, planIds, planDao);
			// The stream is closed only after write has flushed the serializer.
			fileos.close();
		} catch (Exception e) {
			// Every failure, including I/O, reaches callers as WriteException. A file that was
			// opened is closed and removed, so no partial file is left.
			if (fileos != null) {
				try {
					fileos.close();
				} catch (IOException ignored) {
				}
				xmlFile.delete();
			}
			throw new WriteException(e);
		}
		return xmlFile;
	}
	
	public static StringBuffer writeString(long[] planIds, PlanDao planDao) throws WriteException {
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			write(serializer, planIds, planDao);
			// The returned buffer is the StringWriter's own, holding the whole document.
			return writer.getBuffer();
		} catch (Exception e) {
			throw new WriteException(e);
		}
	}
	
	private static void write(XmlSerializer serializer, long[] planIds, PlanDao planDao) throws Exception {
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startDocument(null, true);
			serializer.startTag(null, XmlStrings.TAG_PRESETS);
			// Plans are written in array order; a repeated id writes that plan twice, and an empty
			// array yields an empty presets root.
			for (long planId : planIds) {
				Plan plan = planDao.getPlan(planId);
				PlanWriter.write(serializer, plan);
			}
			serializer.endTag(null, XmlStrings.TAG_PRESETS);
			serializer.endDocument();
			serializer.flush();
	}

}
