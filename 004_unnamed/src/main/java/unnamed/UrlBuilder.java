package unnamed;

/**
 * Builds a url with encoded query parameters.
 */
public final class UrlBuilder {
    private final StringBuffer url;
    private final ViewHandler encoder;


    /**
     * Generates a new url builder based on the given baseUrl.
     * Automatically adds the trailing ? if not present
     * 
     * @param url the base url of the request
     * @param en the encoder of the url values
     * @return the url builder instance
     */
    public static UrlBuilder create(String url, ViewHandler en)
    {
        return new UrlBuilder(url, en);
    }

    private UrlBuilder(String url, ViewHandler en)
    {
        // An existing query is kept, and '?' is appended only when absent.
        if(url.indexOf("?") == -1)
        {
            url = url + "?";
        }
        this.url = new StringBuffer(url);
        this.encoder = en;
    }

    /**
     * Adds the given object as the parameter if the
     * test is true, does nothing else
     * 
     * @param name the name of the parameter
     * @param value the value of the parameter
     * @param test true if the parameter should be added, do nothing else
     * @return this
     */
    public final UrlBuilder addParamIf(String name, Object value, boolean test)
    {
        if(test)
        {
            return addParam(name, value);
        }
        else return this;
    }


    /**
     * Adds the given object, encoded, as the parameter. A null value is skipped.
     * 
     * @param name the name of the parameter
     * @param value the value of the parameter
     * @return this
     */
    public final UrlBuilder addParam(String name, Object value)
    {
        try
        {
            if(name == null)
            {
                throw new IllegalArgumentException("parameter name cannot be null");
            }
            // The first parameter follows '?' directly; later ones get '&'.
            String separator = this.url.toString().endsWith("?") ? "" : "&";
            // A null value adds nothing, while a null name throws.
            if(value != null)
            {
                this.url.append(separator + name + "=" + this.encoder.resolve(value.toString()));
            }
            return this;
        }
        catch (Exception ex)
        {
            // Every failure, the null-name check included, surfaces as a RuntimeException carrying
            // only the message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public final String toString()
    {
        String str = this.url.toString();
        if(str.endsWith("?"))
        {
            return str.substring(0, str.length()-1);
        }
        return this.url.toString();
    }
}
