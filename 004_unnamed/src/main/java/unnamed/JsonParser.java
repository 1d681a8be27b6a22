package unnamed;

public final class JsonParser {
    private final Tokenizer lexer = new Tokenizer();
    public DataObject root;
    public boolean parsing = false;

    public final DataObject parse(String data) {
        parsing = true;
        try {
            lexer.input = data;
            lexer.tokenStart = 0;
            lexer.tokenEnd = 0;
            lexer.pos = 0;
            lexer.skipWhitespace();
            DataObject lastResult = null;
            char next;
            do {
                DataObject result;
                if ((result = parseValue()) != null) {
                    lastResult = result;
                }
                if ((next = lexer.next()) == '\u0000') {
                    return lastResult;
                }
            } while (next == ';');
            throw new Exception(syntaxError());
        }
        catch (CodedException ex) {
            throw sneakyThrow(ex);
        }
        catch (Exception ex2) {
            Logger.logError("error while parsing " + data, ex2);
            throw sneakyThrow(ex2);
        }
        finally {
            parsing = false;
        }
    }

    private DataObject parseValue() throws Exception {
        char peek = lexer.peek();
        switch (peek) {
            case ',':
            case ';':
            case '\u0000': {
                return null;
            }
            case 1: {
                lexer.next();
                DataObject value = new StringValue(lexer.tokenText());
                return parseChain(value);
            }
            case 2: {
                int valueType = lexer.next();
                DataObject value2;
                if (valueType == '\u0002') {
                    value2 = new DoubleValue(lexer.doubleValue);
                }
                else {
                    value2 = new IntValue(lexer.endBrace);
                }
                return parseChain(value2);
            }
            case 4: {
                lexer.next();
                DataObject value3 = parseCall(root, lexer.tokenText());
                return parseChain(value3);
            }
            case '[': {
                return parseArray();
            }
            case '{': {
                expect('{');
                PropSet object = new PropSet();
                char next;
                while ((next = lexer.next()) != '}') {
                    if (next == '\u0004') {
                        String key = lexer.tokenText();
                        expect(':');
                        object.setEntry(key, parseValue());
                        if (lexer.peek() != ',') {
                            continue;
                        }
                        lexer.next();
                    }
                    else {
                        throw new Exception(syntaxError());
                    }
                }
                return object;
            }
            default: {
                throw new Exception(syntaxError());
            }
        }
    }

    private void expect(char endChar) throws Exception {
        if (lexer.next() != endChar) {
            throw new Exception(syntaxError());
        }
    }

    private DataObject parseArray() throws Exception {
        expect('[');
        PropSet array = new PropSet();
        int index = 0;
        while (true) {
            if (lexer.peek() == ']') {
                expect(']');
                break;
            }
            if (lexer.peek() == '\u0000') {
                throw new Exception(syntaxError());
            }
            array.putIndexed(index, parseValue());
            if (lexer.peek() == ',') {
                lexer.next();
            }
            ++index;
        }
        return array;
    }

    private String syntaxError() {
        return new StringBuffer().append("Syntax Error at ")
                .append(lexer.tokenStart)
                .append(" (")
                .append(lexer.tokenText())
                .append(")")
                .toString();
    }

    private DataObject parseChain(DataObject dataObject) throws Exception {
        while (lexer.peek() == '.') {
            lexer.next();
            if (lexer.next() != '\u0004') {
                throw new Exception(syntaxError());
            }
            dataObject = parseCall(dataObject, lexer.tokenText());
        }
        return dataObject;
    }

    private DataObject parseCall(DataObject codSource, String key) throws Exception {
        DataObject valuesToCall = null;
        if (lexer.peek() == '(') {
            expect('(');
            if (lexer.peek() == ')') {
                lexer.next();
                valuesToCall = DataObject.getInstance();
            }
            else {
                valuesToCall = parseValue();
                expect(')');
            }
        }
        else if (lexer.peek() == '=') {
            lexer.next();
            DataObject value = parseValue();
            codSource.setEntry(key, value);
            return codSource;
        }
        return codSource.getEntry(key, valuesToCall);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
