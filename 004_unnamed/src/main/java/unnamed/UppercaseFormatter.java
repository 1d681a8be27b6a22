package unnamed;

public final class UppercaseFormatter extends TextLabel {
    /**
     * Reused by every call to avoid allocating. The returned String is a separate copy.
     */
    private StringBuffer p_TempBuffer;

    public UppercaseFormatter() {
        this.p_TempBuffer = new StringBuffer(20);
    }

    public final String format(Cursor q) {
        //Get the value of the string
        String value = q.getStringAt(super.textId);

        //Clear the old buffer
        final int len = value.length();
        this.p_TempBuffer.setLength(0);

        for (int i = 0; i < len; i++) {
            //Modify the character
            final char c = value.charAt(i);
            // Each char is uppercased on its own, so the result has the same length as the input.
            this.p_TempBuffer.append(Character.toUpperCase(c));
        }

        //Done... return the string
        return new String(p_TempBuffer);
    }
}
