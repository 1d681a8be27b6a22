/*
 * Builds Page objects from plain data: an optional title block, rich text in which marker tokens
 * become line breaks and phone numbers become call links, lists or rows of action buttons, or rows
 * of text. Each builder wraps its LineLayout in a new Page with an empty ObjectList. Buttons take
 * their visible text from one array and their label, a script such as "app.call(...)", from a
 * parallel array at the same index.
 */
package unnamed;

public final class TextLinkBuilder {
    /**
     * "\\n" in source is a backslash followed by n, not a newline. The order matters, because
     * buildRichText treats index 0 as a line break and index 1 as a phone prefix.
     */
    public static final String[] SPLIT_TOKENS = new String[] {"\\n", "tel:"};

    private TextLinkBuilder() {
    }

    private static LineLayout createBlock(final Listener listener, final String title, final String subtitle, final StyleStack styleStack, final int reservedHeight) {
        final LineLayout legal;
        (legal = new LineLayout(reservedHeight, styleStack)).closeLine();
        if (title != null && title.length() > 0) {
            // the title is added with style 13 pushed, then the previous styles are restored
            final int depth = styleStack.getStackDepth();
            styleStack.pushStyle(StyleStack.FONT_TRAITS, new Integer(1));
            legal.append(new TextLine(title, styleStack));
            styleStack.popStyles(depth);
            legal.closeLine();
            legal.closeLine();
        }
        return legal;
    }
    
    public static Page buildRichText(final Listener listener, final String title, final String body, final String[] specialIndices, final String[] actionTexts, final String[] values, final StyleStack styleStack, final int maxWidth) {
        final LineLayout createBlock = createBlock(listener, title, null, styleStack, maxWidth);
        // positions holds the next occurrence of each token, or -1. Only the token just used is
        // searched again, so each token is scanned forward once.
        final int[] positions = new int[specialIndices.length];
        int start = 0;
        final int length = body.length();
        for (int j = 0; j < specialIndices.length; ++j) {
            positions[j] = body.indexOf(specialIndices[j]);
        }
        while (true) {
            // find the token that occurs first
            int token = -1;
            int tokenPos = length;
            for (int i = 0; i < specialIndices.length; ++i) {
                if (positions[i] >= 0 && positions[i] < tokenPos) {
                    token = i;
                    tokenPos = positions[i];
                }
            }
            if (tokenPos - start > 0) {
                createBlock.append(new TextLine(body.substring(start, tokenPos), styleStack));
                start = tokenPos;
            }
            if (token == -1) {
                break;
            }
            final int afterToken = tokenPos + specialIndices[token].length();
            // Index 0 closes the line and skips the marker, and index 1 turns what follows into a
            // link. Any other index leaves start at the token, so its text is emitted with the
            // next segment.
            switch (token) {
                case 0: {
                    createBlock.closeLine();
                    start = afterToken;
                    break;
                }
                case 1: {
                    // a phone number may contain digits, blanks, tabs, '+', '-' and brackets
                    boolean hasDigit = false;
                    int end = afterToken;
                    for (; end < length; ++end) {
                        final char c;
                        if (Character.isDigit(c = body.charAt(end))) {
                            hasDigit = true;
                        }
                        else if (c != ' ' && c != '\t' && c != '+' && c != '-' && c != ')' && c != '(') {
                            break;
                        }
                    }
                    // Example: in "call tel:+1 (555) 123, ok" the scan stops at the comma. "tel:"
                    // is added as text, the button shows "+1 (555) 123", and its label is
                    // "app.call('+1555123')". With no digit, end falls back and "tel:" stays plain
                    // text.
                    if (!hasDigit) {
                        end = afterToken;
                    }
                    if (end > afterToken) {
                        createBlock.append(new TextLine(body.substring(tokenPos, afterToken), styleStack));
                        final String trim = body.substring(afterToken, end).trim();
                        final Button link = new Button(listener, styleStack);
                        link.text = trim;
                        link.isLink = true;
                        link.setLabel("app.call('" + retainDigitsAndPlus(trim) + "')");
                        link.rebuildMenu(styleStack);
                        createBlock.append(link);
                        start = end;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Searching from at least afterToken keeps a token left in place, such as "tel:"
            // without digits, from being found again at the same spot, which would loop forever.
            positions[token] = body.indexOf(specialIndices[token], Math.max(start, afterToken));
        }
        if (actionTexts != null) {
            createBlock.closeLine();
            createBlock.closeLine();
            appendActions(listener, createBlock, actionTexts, values, styleStack);
        }
        return new Page(listener, maxWidth, createBlock, new ObjectList(), new Object[0], false);
    }

    public static void appendActions(final Listener listener, final LineLayout lineLayout, final String[] texts, final String[] methods, final StyleStack styleStack) {
        // A line is closed only when the last one holds something, so no empty line precedes the
        // buttons. Each button then sits on its own line, and methods needs at least as many
        // entries as texts.
        if (lineLayout.getLineLength(lineLayout.lineCount - 1) != 0) {
            lineLayout.closeLine();
        }
        for (int i = 0; i < texts.length; ++i) {
            final Button menuItem = new Button(listener, styleStack);
            menuItem.text = texts[i];
            menuItem.setLabel(methods[i]);
            menuItem.isLink = true;
            menuItem.rebuildMenu(styleStack);
            lineLayout.append(menuItem);
            lineLayout.closeLine();
        }
    }

    /**
     * Keeps only digits and '+', so "+1 (555)-12" becomes "+155512".
     */
    private static String retainDigitsAndPlus(final String text) {
        final StringBuffer buffer = new StringBuffer();
        final int length = text.length();
        for (short i = 0; i < length; ++i) {
            final char c;
            if (Character.isDigit(c = text.charAt(i)) || c == '+') {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Works in two passes: the first builds each button and finds the widest, and the second sets
     * every button to that width so the column lines up. The Page flag is true only when there is
     * at least one button.
     */
    public static Page buildActionRow(final Listener listener, final String[] texts, final String[] methods, final StyleStack styleStack) {
        final Button[] array;
        final Button[] menuList = array = new Button[texts.length];
        int width = 0;
        for (int i = 0; i < array.length; ++i) {
            menuList[i] = new Button(listener, styleStack);
            menuList[i].text = texts[i];
            menuList[i].setLabel(methods[i]);
            menuList[i].rebuildMenu(styleStack);
            width = Math.max(menuList[i].getWidth(), width);
        }
        final LineLayout lineLayout = new LineLayout(width, styleStack);
        for (int j = 0; j < menuList.length; ++j) {
            menuList[j].setWidth(width);
            lineLayout.append(menuList[j]);
            lineLayout.closeLine();
        }
        return new Page(listener, width, lineLayout, new ObjectList(), new Object[0], menuList.length > 0);
    }
    
    public static Page buildActions(final Listener listener, final String title, final String[] texts, final String[] methods, final StyleStack styleStack, final int width) {
        final LineLayout createBlock = createBlock(listener, title, null, styleStack, width);
        appendActions(listener, createBlock, texts, methods, styleStack);
        return new Page(listener, width, createBlock, new ObjectList(), new Object[0], false);
    }
    
    /**
     * Each row is followed by two closeLine calls, so rows are separated by a blank line. option
     * goes into slot 4 of the default options.
     */
    public static Page buildTextRows(final Listener listener, final String title, final String[] rows, final StyleStack styleStack, final int width, final int option) {
        final LineLayout createBlock = createBlock(listener, title, null, styleStack, width);
        if (rows != null) {
            for (int i = 0; i < rows.length; ++i) {
                createBlock.append(new TextLine(rows[i], styleStack));
                createBlock.closeLine();
                createBlock.closeLine();
            }
        }
        final Object[] defaultOptions;
        (defaultOptions = Page.defaultOptions())[4] = new Integer(option);
        return new Page(listener, width, createBlock, new ObjectList(), defaultOptions, false);
    }
}
