package app.model;

/**
 * Props:
 * 	title - Detail title
 * 	subtitle - Detail subtitle
 * 	detail - Detail item details
 */

public class Details {
    /**
     * Three plain strings, all null until assigned; no Gson mapping here.
     */
    public String title;
    public String subtitle;
    public String detail;
}
