/*
 * Manages one SQLite table in which each row holds a whole plan tree as XML text. Every write
 * serializes the plan with PlanWriter into a string. Every read parses that string with
 * ImpetusParser, keeps the first plan, and sets its id from the _id column. insertPlan writes the
 * new row id back into the plan, and update and delete match rows by that id. Failures in either
 * direction surface as IllegalStateException with the cause attached.
 */
package fi.pritenix.impetus.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.xml.parser.ImpetusParser;
import fi.pritenix.impetus.xml.writer.PlanWriter;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores plans in SQLite, one row per plan holding the plan tree as preset XML.
 */
public class PlanDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "impetus.db";
    /**
     * onUpgrade does nothing, so raising this number alone leaves the existing table as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "plan";
    private static final String COL_ID = "_id";
    private static final String COL_XML = "xml";

    public PlanDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the ids of deleted rows. A shortcut holding an
        // old plan id therefore cannot open a different plan.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_XML + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Plan> getPlans() {
        List<Plan> plans = new ArrayList<Plan>();
        // Ordering by _id returns plans in the order they were inserted.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ID, COL_XML}, null, null,
                null, null, COL_ID);
        try {
            while (c.moveToNext()) {
                plans.add(read(c));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when parsing a row throws.
            c.close();
        }
        return plans;
    }

    public Plan getPlan(long id) {
        Cursor c = getReadableDatabase().query(TABLE, new String[]{COL_ID, COL_XML}, COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // Returns null when no row has this id.
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public long insertPlan(Plan plan) {
        // insertOrThrow throws SQLException on failure instead of returning -1. The new row id is
        // stored in the plan so later updates and deletes find the row.
        long id = getWritableDatabase().insertOrThrow(TABLE, null, values(plan));
        plan.setId(id);
        return id;
    }

    public long updatePlan(Plan plan) {
        // Rows are matched by the plan's current id. If no row has that id, nothing changes, and
        // the id is returned either way.
        getWritableDatabase().update(TABLE, values(plan), COL_ID + " = ?",
                new String[]{String.valueOf(plan.getId())});
        return plan.getId();
    }

    public void deletePlan(Plan plan) {
        deletePlan(plan.getId());
    }

    public void deletePlan(long id) {
        getWritableDatabase().delete(TABLE, COL_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(Plan plan) {
        ContentValues values = new ContentValues();
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // The text is stored as TEXT and turned back into UTF-8 bytes in read, which keeps the
            // declared encoding accurate.
            serializer.startDocument("UTF-8", true);
            PlanWriter.write(serializer, plan);
            serializer.endDocument();
            values.put(COL_XML, writer.toString());
        } catch (Exception e) {
            // Any failure while writing, of any type, is rethrown as IllegalStateException.
            throw new IllegalStateException("Could not store the plan", e);
        }
        return values;
    }

    private static Plan read(Cursor c) {
        try {
            // Column 1 is the XML and column 0 the id, following the projection order in both
            // queries. Only the first parsed plan is kept, and the stored id replaces whatever id
            // parsing produced.
            Plan plan = ImpetusParser.parseBytes(c.getString(1).getBytes("UTF-8")).get(0);
            plan.setId(c.getLong(0));
            return plan;
        } catch (Exception e) {
            throw new IllegalStateException("Could not read plan " + c.getLong(0), e);
        }
    }
}
