package app.model;

/**
 * Props:
 * 	first - Field for first information
 * 	second - Field for second information
 * 	third - Field for third information
 */

public class Record {
    /**
     * Generic holder of three strings, all null until assigned.
     */
    public String first;
    public String second;
    public String third;
}
