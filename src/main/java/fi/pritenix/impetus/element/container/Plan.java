/*
 * Top-level container that sums its children's times once each, flattens its tree into a list and
 * logs elapsed time per phase. init builds the children of a simple plan from DefaultValues, and
 * setSimpleData later relabels them from shared preferences. notifyLog records the elapsed time of
 * the current absolute phase, getIntervalLog turns the log into IntervalData, and reset clears it.
 */
package fi.pritenix.impetus.element.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.element.DefaultValues;
import fi.pritenix.impetus.element.PhaseData;
import fi.pritenix.impetus.element.TimerElement;
import fi.pritenix.impetus.element.timer.BasicTimer;
import fi.pritenix.impetus.log.IntervalData;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Plan extends TimerContainer {
  public static final int MAX_TIME = 35999000;

  private boolean simple;
  private String summary = "";
  /**
   * Insertion-ordered log keyed by PhaseData; because equality covers the name and rounds, each
   * phase-and-round pair is logged once.
   */
  private Map<PhaseData, Integer> intervalLog = new LinkedHashMap<PhaseData, Integer>();
  private boolean noAutoSave = false;

  public List<TimerElement> getFlatList() {
    // Concatenates each child's getFlatList(0); getFlatSize and getFlatChild rebuild this list on
    // every call.
    List<TimerElement> els = new ArrayList<TimerElement>();
    for (TimerElement element : this.children) {
      els.addAll(element.getFlatList(0));
    }
    return els;
  }

  public int getFlatSize() {
    return this.getFlatList().size();
  }

  public TimerElement getFlatChild(int location) {
    return this.getFlatList().get(location);
  }

  @Override
  public Plan makeClone() {
    // Copies description, summary, level and the simple flag and deep-clones the children; the
    // clone starts with an empty log.
    Plan clone = new Plan();
    clone.setDescription(description);
    clone.setSummary(summary);
    clone.setLevel(level);
    clone.setSimple(simple);
    for (TimerElement child : children) {
      TimerElement childClone = child.makeClone();
      clone.addChild(childClone);
    }
    return clone;
  }

  public void setSimple(boolean simple) {
    this.simple = simple;
  }

  public boolean isSimple() {
    return this.simple;
  }

  public void setNoAutoSave(boolean noAutoSave) {
    this.noAutoSave = noAutoSave;
  }

  public boolean isNoAutoSave() {
    return this.noAutoSave;
  }

  /**
   * Makes initial children of a new Plan.
   * If the Plan is simple, the children are warm-up
   * BasicTimer, Loop containing work and rest BasicTimers, and a
   * cool-down BasicTimer.
   */
  public void init(DefaultValues defaults) {
    // Only simple plans get children here. The timers start with time 0, and warm-up and cool-down
    // take their texts from defaults.
    if (simple) {
      BasicTimer prep = new BasicTimer(0, true, defaults);
      prep.setDescription(defaults.getWarmupDescription());
      this.addChild(prep);
      Loop loop = new Loop();
      this.addChild(loop);
      BasicTimer work = new BasicTimer(0, true, defaults);
      loop.addChild(work);
      BasicTimer rest = new BasicTimer(0, false, defaults);
      loop.addChild(rest);
      this.addChild(loop);
      BasicTimer cool = new BasicTimer(0, true, defaults);
      cool.setDescription(defaults.getCooldownDescription());
      this.addChild(cool);
    }
  }

  @Override
  public void initInitialTime() {
    // Unlike Loop, a plan counts each child's initial time once, with no rounds.
    initialTime = 0;
    for (TimerElement te : this.children) {
      initialTime += te.getInitialTime();
    }
    if (this.getParent() != null) {
      this.getParent().initInitialTime();
    }
  }

  /**
   * Checks if this plan is valid and returns either an integer with
   * the error id or null.
   * @return null if everything is OK, or string resource id describing the problem.
   */
  @Override
  public Integer validate() {
    // Rejects a plan whose total time left exceeds MAX_TIME before the container's own checks run.
    if (this.getTotalTimeLeft(true) > MAX_TIME) {
      return R.string.str_plan_max_time_error;
    }
    return super.validate();
  }

  @Override
  public boolean runOnRound(int round) {
    return true;
  }

  /**
   * Sets descriptions for a simple Plan.
   */
  public void setSimpleData(Context context) {
    // Labels by position: the first child gets the warm-up text, the third the cool-down text, and
    // a Loop elsewhere relabels its own timers. String resources are the fallbacks when the
    // preference key is absent.
    for (int i = 0; i < children.size(); ++i) {
      TimerElement elem = children.get(i);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if (i == 0) {
        elem.setDescription(prefs.getString(ImpetusPrefs.PREPTEXT, context.getResources().getString(R.string.str_warmup)));
      }
      else if (i == 2) {
        elem.setDescription(prefs.getString(ImpetusPrefs.COOLDOWNTEXT, context.getResources().getString(R.string.str_cooldown)));
      }
      else if (elem instanceof Loop) {
        ((Loop) elem).setSimpleData(context);
      }
    }
  }

  @Override
  public void notifyLog() {
    PhaseData key = this.getAbsolutePhaseData();
    int elapsed = this.getTimeElapsed();
    // The first positive elapsed value for a phase is kept; later calls for the same key and zero
    // times are ignored.
    if (!intervalLog.containsKey(key) && elapsed > 0) {
      intervalLog.put(key, elapsed);
    }
  }

  @Override
  public void reset(int round, boolean restart) {
    super.reset(round, restart);
    // The log is cleared after the superclass reset.
    intervalLog.clear();
  }

  /**
   * Returns a list of all logged interval data. Additionally the time
   * elapsed on the present interval is put to the log map if it is not
   * logged yet.
   */
  public List<IntervalData> getIntervalLog() {
    // Logs the interval in progress first, so the returned list includes it.
    notifyLog();
    List<IntervalData> items = new ArrayList<IntervalData>();
    for (Map.Entry<PhaseData, Integer> entry : intervalLog.entrySet()) {
      items.add(new IntervalData(entry.getKey(), entry.getValue()));
    }
    return items;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

}
