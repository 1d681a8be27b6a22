/*
 * Callback contract for asynchronous work: a source calls event on success or error with a message
 * on failure. The userData given by the caller is passed back unchanged, as ImageCache does with
 * its eventSource.
 */
package unnamed;

/**
<p>A Listener receives the results and errors of asynchronous operations,
for example of loading an image, and localizes texts.</p>
*/
public interface Listener
{
  /**
   * This method gets notified by an event source that it has finished its normal execution.
   * @param source the event source, for example {@link ImageCache#eventSource}
   * @param lastArg - arguments from the caller
   * @param arg
   * @param result
   */
  public void event(Object source, Object lastArg, Object arg, Object result);

  /**
   * This method gets notified by an event source that it has aborted
   * with an error message.
   *
   * @param source
   * @param userData
   * @param eventData
   * @param message
   */
  public void error(Object source, Object userData, Object eventData, String message);

  /**
   * Localizes a text.
   * @param x - the text to localize
   * @return the localized text
   */
  public default String localize(String x) {
    // The default provides no translation, so callers must handle a null result unless an
    // implementation overrides this.
    return null;
  }
}
