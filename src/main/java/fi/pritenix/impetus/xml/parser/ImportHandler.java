/*
 * Receives SAX events for a preset document and builds Plans from them. A preset element starts a
 * new Plan and makes it the current container. A loop is added to the current container and stays
 * current until its end tag moves back to its parent. Timers are added to whatever container is
 * current. So the sequence preset, loop, stimer, end loop, btimer yields a Plan holding a loop
 * with the step timer, followed by the basic timer. Any unknown element aborts the parse.
 */
package fi.pritenix.impetus.xml.parser;

import fi.pritenix.impetus.element.container.Loop;
import fi.pritenix.impetus.element.container.Plan;
import fi.pritenix.impetus.element.container.TimerContainer;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.element.timer.StepTimer;
import fi.pritenix.impetus.xml.XmlStrings;
import fi.pritenix.impetus.xml.validation.ParseValidator;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles parsing of XML and deserializing Plan-objects from XML.
 */
public class ImportHandler extends DefaultHandler {
	
	/**
	 * Every Plan started so far, in document order; getPlans returns this same list, not a copy.
	 */
	List<Plan> plans;
	/**
	 * Null until the first preset element, so a timer or loop appearing before any preset fails
	 * with a NullPointerException.
	 */
	private TimerContainer currentContainer;

	public ImportHandler() {
		super();
		plans = new ArrayList<Plan>();
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, 
			String qName, Attributes atts) throws SAXException {
		// A parser that is not namespace aware reports the name in qName only.
		localName = localName.length() > 0 ? localName : qName;
		// At this point we do a best guess with the tags specified.
		if (localName.equals(XmlStrings.TAG_PRESET)) {
			parsePreset(atts);
		} else if (localName.equals(XmlStrings.TAG_LOOP)) {
			parseLoop(atts);
		} else if (localName.equals(XmlStrings.TAG_BTIMER)) {
			parseBasicTimer(atts);
		} else if (localName.equals(XmlStrings.TAG_STIMER)) {
			parseStepTimer(atts);
		} else if (localName.equals(XmlStrings.TAG_PRESETS)) {
			// we have the root tag and it's as expected, everything alright
		} else {
			// not a valid Impetus-preset xml Document
			throw new SAXException("Not a valid Impetus preset file.");
		}
	}
	
	private void parseStepTimer(Attributes atts) throws SAXException {
		StepTimer st = new StepTimer();
		st.setDescription(atts.getValue(XmlStrings.ATTR_DESC));
		// A flag attribute is true only for the exact text "1"; "0" or anything else gives false,
		// and a missing attribute throws a NullPointerException.
		st.setManual(atts.getValue(XmlStrings.ATTR_PAUSE).equals(XmlStrings.VAL_1));
		// Integer.valueOf throws NumberFormatException on a missing or non-numeric value, and
		// ImpetusParser wraps it in ParseException.
		st.setStartTime(Integer.valueOf(atts.getValue(XmlStrings.ATTR_TIME)));
		st.setWork(atts.getValue(XmlStrings.ATTR_WORK).equals(XmlStrings.VAL_1));
		st.setStep(Integer.valueOf(atts.getValue(XmlStrings.ATTR_STEP)));
		st.setIncrementing(atts.getValue(XmlStrings.ATTR_INC).equals(XmlStrings.VAL_1));
		// Validation runs on the timer only after it is already attached to the container.
		currentContainer.addChild(st);
		ParseValidator.validateStepTimer(st);
	}

	private void parseBasicTimer(Attributes atts) throws SAXException {
		BasicTimer bt = new BasicTimer();
		bt.setDescription(atts.getValue(XmlStrings.ATTR_DESC));
		bt.setManual(atts.getValue(XmlStrings.ATTR_PAUSE).equals(XmlStrings.VAL_1));
		bt.setTimeLeft(Integer.valueOf(atts.getValue(XmlStrings.ATTR_TIME)));
		bt.setWork(atts.getValue(XmlStrings.ATTR_WORK).equals(XmlStrings.VAL_1));
		bt.setCondAndRounds(atts.getValue(XmlStrings.ATTR_COND));
		currentContainer.addChild(bt);
		ParseValidator.validateBasicTimer(bt);
	}

	private void parseLoop(Attributes atts) throws SAXException {
		Loop loop = new Loop();
		loop.setDescription(atts.getValue(XmlStrings.ATTR_DESC));
		loop.setMaxRound(Integer.valueOf(atts.getValue(XmlStrings.ATTR_ROUNDS)));
		currentContainer.addChild(loop);
		currentContainer = loop;
		ParseValidator.validateLoop(loop);
	}

	private void parsePreset(Attributes atts) throws SAXException {
		Plan plan = new Plan();
		plan.setDescription(atts.getValue(XmlStrings.ATTR_DESC));
		plan.setSimple(atts.getValue(XmlStrings.ATTR_SIMPLE).equals(XmlStrings.VAL_1));
		plan.setSummary(atts.getValue(XmlStrings.ATTR_SUMMARY));
		plans.add(plan);
		// Replaces the current container outright, so a loop left open from a previous preset does
		// not carry over.
		currentContainer = plan;
		ParseValidator.validatePlan(plan);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		localName = localName.length() > 0 ? localName : qName;
		if (localName.equals(XmlStrings.TAG_LOOP)) {
			// Only loop end tags move the container; a closing preset leaves it pointing at the
			// plan until the next preset replaces it.
			currentContainer = currentContainer.getParent();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// currently nothing is done with the contents
	}

	public List<Plan> getPlans() {
		return plans;
	}
	
}
