/*
 * The private constructor passes byte 0 to DeviceUtils, so no other class can create an instance.
 */
package unnamed;

final class DefaultState extends DeviceUtils {

  /**
   * Sole constructor.
   */
  private DefaultState() {
    super((byte)0);
  }
}
