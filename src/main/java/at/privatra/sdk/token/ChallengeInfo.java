/*
 * Value holder for one challenge's label, level, hint, description, icon URL, required flag and
 * step numbers, set once in the constructor and never changed afterwards.
 */
package at.privatra.sdk.token;

class ChallengeInfo {

    private String label;
    private int level;
    private String hint;
    private String description;
    private String iconUrl;
    private boolean required;
    private int[] steps;

    public ChallengeInfo(String label, int level, String hint, String description, String iconUrl, boolean required, int[] steps) {

        this.label = label;
        this.level = level;
        this.hint = hint;
        this.description = description;
        this.iconUrl = iconUrl;
        this.required = required;
        this.steps = steps;

    }

    public int getLevel() { return level; }
    public String getLabel() { return label; }
    protected String getHint() { return hint; }
    protected String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }

    /**
     * Returns the stored array itself, so a caller's changes to it show up here.
     */
    public int[] getSteps() { return steps; }
    public boolean isRequired() { return required; }

}
