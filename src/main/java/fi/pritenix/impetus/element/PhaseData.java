/*
 * Carries a phase name with its own round and an enclosing round, and renders them as text for
 * display and speech. Loops build one by asking their running child for its data and then pushing
 * their own round numbers through setCurrentRound and setCurrentMaxRound. These setters fill the
 * current slot first and move on to the parent slot once the current slot is taken. A round of
 * zero means "not set" everywhere: the formatters skip it and the setters treat it as empty.
 */
package fi.pritenix.impetus.element;

/**
 * Holds phase data for display purposes. Thus changes to constants in this
 * class can change the output.
 */
public class PhaseData {

  private static final String NEXT_ARROW = ">> ";
  private static final String PHASE_SEPARATOR = " ";
  private static final String PHASE_SEPARATOR_LONG = "   ";
  private static final String ROUND_SEPARATOR = "/";

  /**
   * Placeholder with name "--" and round 0, so the formatters print just "--".
   */
  public static final PhaseData EMPTY = new PhaseData("--", 0);

  /**
    * if true -> phaseName will have a prefix indicating that these are next
    * phases and not current ones.
    */
  private boolean next;
  private String phaseName;
  private int currentRound;
  private int currentMaxRound;
  private int parentRound;
  private int parentMaxRound;

  public PhaseData(String phaseName) {
    this.phaseName = phaseName;
  }

  public PhaseData(String phaseName, int currentRound) {
    this(phaseName);
    this.currentRound = currentRound;
  }

  public PhaseData(String phaseName, int currentRound, int currentMaxRound) {
    this(phaseName);
    this.currentRound = currentRound;
    this.currentMaxRound = currentMaxRound;
  }

  public PhaseData(String phaseName, int currentRound, int currentMaxRound,
    int parentRound, int parentMaxRound) {
    this(phaseName);
    this.currentRound = currentRound;
    this.currentMaxRound = currentMaxRound;
    this.parentRound = parentRound;
    this.parentMaxRound = parentMaxRound;
  }

  public String getPhaseName() {
    return phaseName;
  }

  public PhaseData setPhaseName(String phaseName) {
    this.phaseName = phaseName;
    return this;
  }

  public int getCurrentRound() {
    return currentRound;
  }

  /**
   * Fills currentRound only while it is still 0; after that the value goes to parentRound.
   * Example: new PhaseData("Work").setCurrentRound(3).setCurrentRound(2) gives currentRound 3 and
   * parentRound 2, and a third call would overwrite parentRound.
   */
  public PhaseData setCurrentRound(int currentRound) {
    if (this.currentRound == 0) {
      this.currentRound = currentRound;
    }
    else {
      this.parentRound = currentRound;
    }
    return this;
  }

  public int getCurrentMaxRound() {
    return currentMaxRound;
  }

  /**
   * Same fill-first rule as setCurrentRound: the first nonzero maximum becomes currentMaxRound and
   * later ones go to parentMaxRound.
   */
  public PhaseData setCurrentMaxRound(int currentMaxRound) {
    if (this.currentMaxRound == 0) {
      this.currentMaxRound = currentMaxRound;
    }
    else {
      this.parentMaxRound = currentMaxRound;
    }
    return this;
  }

  public int getParentRound() {
    return parentRound;
  }

  public PhaseData setParentRound(int parentRound) {
    this.parentRound = parentRound;
    return this;
  }

  public int getParentMaxRound() {
    return parentMaxRound;
  }

  public PhaseData setParentMaxRound(int parentMaxRound) {
    this.parentMaxRound = parentMaxRound;
    return this;
  }

  public PhaseData setNext(boolean next) {
    this.next = next;
    return this;
  }

  /**
   * Gives "Work 3", or just "Work" when the round is 0; maximum and parent rounds are left out of
   * speech.
   */
  public String makeCurrentDataForSpeech() {
    return currentRound == 0 ? phaseName : phaseName + PHASE_SEPARATOR + currentRound;
  }

  /**
   * Example: next true, name Work, rounds 3/8 and parent 2/5 give ">> Work 3/8 2/5". The parent
   * part is printed independently, so it can appear without a current round.
   */
  public String makeFullDataForDisplay() {
    StringBuilder builder = new StringBuilder(this.next ? NEXT_ARROW : "");
    builder.append(phaseName);
    if (this.currentRound > 0) {
      builder.append(PHASE_SEPARATOR)
        .append(this.currentRound)
        .append(ROUND_SEPARATOR)
        .append(this.currentMaxRound);
    }
    if (this.parentRound > 0) {
      builder.append(PHASE_SEPARATOR)
        .append(this.parentRound)
        .append(ROUND_SEPARATOR)
        .append(this.parentMaxRound);
    }
    return builder.toString();
  }

  public String makePhaseNameForDisplay() {
    StringBuilder builder = new StringBuilder(this.next ? NEXT_ARROW : "");
    builder.append(phaseName);
    return builder.toString();
  }

  /**
   * Rounds only, with the parent separated by three spaces, e.g. "3/8   2/5". The result is empty
   * when both rounds are 0, and it starts with the long separator when only the parent round is
   * set.
   */
  public String makeRoundsForDisplay() {
    StringBuilder builder = new StringBuilder("");
    if (this.currentRound > 0) {
      builder
        .append(this.currentRound)
        .append(ROUND_SEPARATOR)
        .append(this.currentMaxRound);
    }
    if (this.parentRound > 0) {
      builder.append(PHASE_SEPARATOR_LONG)
        .append(this.parentRound)
        .append(ROUND_SEPARATOR)
        .append(this.parentMaxRound);
    }
    return builder.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + currentMaxRound;
    result = prime * result + currentRound;
    result = prime * result + parentMaxRound;
    result = prime * result + parentRound;
    result = prime * result + ((phaseName == null) ? 0 : phaseName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    if (this == obj) {
      result = true;
    }
    else if (obj == null) {
      result = false;
    }
    else if (!(obj instanceof PhaseData)) {
      result = false;
    }
    else {
      final PhaseData other = (PhaseData) obj;
      if (currentMaxRound != other.currentMaxRound) {
        result = false;
      }
      else if (currentRound != other.currentRound) {
        result = false;
      }
      else if (parentMaxRound != other.parentMaxRound) {
        result = false;
      }
      else if (parentRound != other.parentRound) {
        result = false;
      }
      if (phaseName == null) {
        if (other.phaseName != null) {
          result = false;
        }
      }
      else if (!phaseName.equals(other.phaseName)) {
        result = false;
      }
    }
    return result;
  }

}
