/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls. See LocationProvider.
 */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
