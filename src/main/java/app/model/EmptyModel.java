package app.model;

/**
 * Empty Model Data
 */
public class EmptyModel {

}
