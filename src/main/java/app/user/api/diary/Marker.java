/*
 * Declares an empty class with no fields or methods.
 */
package app.user.api.diary;

public class Marker {
}
