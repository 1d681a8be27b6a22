/*
 * Splits the string in input into tokens, reading from pos. next consumes one token, records its
 * bounds in tokenStart and tokenEnd, and stores a numeric value in endBrace (integer) or
 * doubleValue (real). It then skips the whitespace that follows, and tokenText returns the
 * recorded span. peek classifies the upcoming token without moving pos. Leading whitespace must
 * already be skipped, because a blank at pos is a syntax error.
 */
package unnamed;

public final class Tokenizer {
	String input;
	public int endBrace;
	public double doubleValue;
	public int tokenStart;
	public int tokenEnd;
	int pos;

	// Token kinds: 0 end of input, 1 string, 2 real number, 3 integer, 4 identifier;
	// a symbol is returned as itself.
	public final char next() {
		if(pos >= input.length()) {
			return 0;
		} else {
			tokenStart = pos;
			char ch;
			if((ch = input.charAt(pos)) != '"' && ch != '\'') {
				// '-' and digits start a number. Because '-' lies inside the symbol range, this
				// test must come before isSymbolChar.
				if(ch != '-' && (ch < 0x30 || ch > 0x39)) {
					if(isSymbolChar(ch)) {
						tokenEnd = ++pos;
					} else if(isIdentStart(ch)) {
						ch = readIdentifier();
					} else {
						throw sneakyThrow(new Exception("Syntax error at " + pos));
					}
				} else {
					ch = readNumber();
				}
			} else {
				char delimiter = input.charAt(pos);
				// The quotes are excluded from the token bounds, and the next quote of the same
				// kind ends the string. If input ends first, charAt throws
				// StringIndexOutOfBoundsException.
				tokenStart = ++pos;
				
				while(input.charAt(pos) != delimiter) {
					if(input.charAt(pos) == '\n' || input.charAt(pos) == 0xd) {
						throw sneakyThrow(new Exception("Newline in string"));
					}
					pos++;
				}

				tokenEnd = pos;
				pos++;
				ch = 0x1;
			}

			skipWhitespace();
			return ch;
		}
	}

	private static boolean isSymbolChar(char c) {
		if(c >= '!' && c <= '/' || c >= ':' && c <= '@' || c >= '[' && c <= '^' || c >= '{' && c <= '~') {
			return true;
		}
		return false;
	}

	private static boolean isIdentStart(char c) {
		if(c >= 65 && c <= 90 || c >= 97 && c <= 122 || c == 95) {
			return true;
		}
		return false;
	}

	private static boolean isIdentPart(char c) {
		if(!isIdentStart(c) && (c < 0x30 || c > 0x39)) {
			return false;
		}
		return true;
	}

	public static boolean isIdentifier(String s) {
		for(int i = 0; i < s.length(); i++) {
            if(!isIdentPart(s.charAt(i))) {
                return false;
            }
		}

		return true;
	}

	private char readIdentifier() {
		tokenStart = pos;
		pos++;
		while(pos < input.length() && isIdentPart(input.charAt(pos))) {
		    pos++;
		}
		tokenEnd = pos;
		return 0x4;
	}

	private char readNumber() {
		tokenStart = pos;
		pos++;
		boolean hasDecimal = false;

		while(pos < input.length()) {
			char ch;
			// Any dot marks the number as real. For example, "-12" returns 3 with endBrace −12,
			// and "3.5" returns 2. A lone "-" or a second dot makes the parse throw
			// NumberFormatException.
			if((ch = input.charAt(pos)) == '.') {
				hasDecimal = true;
			} else if(ch < '0' || ch > '9') {
				break;
			}

			pos++;
		}

		tokenEnd = pos;
		if(hasDecimal) {
			doubleValue = Double.parseDouble(input.substring(tokenStart, tokenEnd));
			return 0x2;
		} else {
			endBrace = Integer.parseInt(input.substring(tokenStart, tokenEnd));
			return 0x3;
		}
	}

	public final char peek() {
		if(pos >= input.length()) {
			return 0;
		} else {
			char ch;
			if((ch = input.charAt(pos)) != '"' && ch != '\'') {
				// Integers and reals both peek as 2; only next tells them apart.
				if(ch == '-' || ch >= 0x30 && ch <= 0x39) {
					return 0x2;
				} else if(isSymbolChar(ch)) {
				    return ch;
				} else if(isIdentStart(ch)) {
					return 0x4;
				} else {
					throw sneakyThrow(new Exception("Syntax error at " + pos));
				}
			} else {
				return 0x1;
			}
		}
	}

	public final String tokenText() {
		return input.substring(tokenStart, tokenEnd).intern();
	}

	final void skipWhitespace() {
		while(pos < input.length() && (input.charAt(pos) == ' ' || input.charAt(pos) == '\t' || input.charAt(pos) == '\n' || input.charAt(pos) == '\r')) {
			pos++;
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the Throwable is rethrown unchanged. The RuntimeException return
		// type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
