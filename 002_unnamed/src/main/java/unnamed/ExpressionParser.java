package unnamed;

// a static class that parses algebraic expressions into trees
public final class ExpressionParser
{
	// Parses the given equations and returns an Equation list. If any of the string is empty or null,
	// the corresponding object in the array will be null.
	public static Equation[] parseEquations( String[] equationString ) throws ParseException
	{
		// The result keeps input order, and a null or empty string leaves a null slot.
		Equation[] equations = new Equation[ equationString.length ];
		for ( int i=0; i<equationString.length; i++ )
		{
			try
			{
				String equation = equationString[ i ];
				if ( equation == null || equation.length() == 0 ) equations[ i ] = null;
				else
				{
					// Lower-casing first means every keyword and variable check below only needs
					// to match lower case.
					equation = equation.toLowerCase();
					equation = insertImplicitMultiplication( equation );

					// convert the equations array to expressions
					Function[] functions = null;
					if ( equations == null ) functions = null;
					else
					{
						// This list is rebuilt for each equation from the slots filled so far, so
						// f(n) can only name an earlier equation. Later slots are still null and
						// give an undefined-function error.
						functions = new Function[ equations.length ];
						for ( int j=0; j<equations.length; j++ )
						{
							if ( equations[ j ] == null ) continue;
							functions[ j ] = equations[ j ].toExpression();
						}
					}

					// the actual equation based on this string
					Equation currentEquation = null;

					// This is checked before the '=' cases because a parametric string also
					// contains '='.
					if ( equation.indexOf(';') >= 0 ) // if the expression has a semicolon, it's a parametric curve
					{
						int semicolon = equation.indexOf(';');
						// The shortest accepted form is "x=t;y=t", 7 characters, and "y=" must
						// directly follow the semicolon.
						if ( equation.length() < 7 ||
							!equation.substring( 0, 2 ).equals("x=") ||
							!equation.startsWith( "y=", semicolon+1 ) )
							throw new ParseException( Strings.parametricHint );
						Function xT = parseNode( equation.substring( 2, semicolon ), functions );
						Function yT = parseNode( equation.substring( semicolon + 3, equation.length() ), functions );
						currentEquation = new ParametricCurve( xT, yT );
					}
					else if ( equation.indexOf( '=' ) < 0 ) // if the expression has no equal sign
					{
						Function node = parseNode( equation, functions );
						// A bare expression containing y goes to the root finder; otherwise it is
						// plotted directly.
						if ( node.dependsOnY() ) // use a NewtonRootFinder if it's a function of x and y
							currentEquation = new NewtonRootFinder( node );
						else currentEquation = new FunctionAdapter( node ); // otherwise plot it as is
					}
					else if ( equation.startsWith( "y=" ) ) // if this is a full equation of y
					{
						Function yNode = parseNode( equation.substring( 2, equation.length() ), functions );
						currentEquation = new FunctionAdapter( yNode );
					}
					else if ( equation.startsWith( "x=" ) ) // if this is a full equation of x
					{
						Function yNode = parseNode( equation.substring( 2, equation.length() ), functions );
						// With y on the right side, this becomes the x node minus the right side.
						// A right side with x but no y is rejected, and one with neither becomes a
						// vertical line.
						if ( yNode.containsType( yClass() ) ) // if it depends on y
						{
							currentEquation = new NewtonRootFinder( new DifferenceFunction( new Integrator(), yNode ) );
						}
						else
						{
							if ( yNode.containsType( xClass() ) )
							{
								throw new ParseException( Strings.rightTermError );
							}
							else
							{
								currentEquation = new VerticalLine( yNode );
							}
						}
					}
					else if ( equation.startsWith( "r=" ) ) // if this is a full equation of r
					{
						Function yNode = parseNode( equation.substring( 2, equation.length() ), functions );
						currentEquation = new PolarCurve( yNode );
					}
					else // if this is a left/right equation
					{
						// Any other equation splits at the first '=' and goes to the root finder
						// as left minus right.
						int equals = equation.indexOf( '=' );
						Function leftNode = parseNode( equation.substring( 0, equals ), functions );
						Function rightNode = parseNode( equation.substring( equals + 1, equation.length() ), functions );
						currentEquation = new NewtonRootFinder( new DifferenceFunction( leftNode, rightNode ) );
					}

					equations[ i ] = currentEquation;
				}
			}
			catch ( ParseException pe )
			{
				// Equation numbers in errors are 1-based.
				pe.setEquationNumber( i+1 ); // if the exception occurs during the parsing of the i'th equation, set the index
				throw pe;
			}
		}
		return equations;
	}

	// adds explicit multiplication signs where this is obviously the abbreviated form,
	//		e.g. 2pi => 2*pi
	private static String insertImplicitMultiplication( String equation )
	{
		// length() is re-read on each pass, so after an insert i lands on the new '*' and the same
		// pair is not matched again.
		for ( int i=1; i< equation.length(); i++ )
		{
			char left = equation.charAt( i-1 );
			char right = equation.charAt( i );

			// A letter followed by '(' is left alone, so calls like sin( stay intact, and runs of
			// letters are never split. "2pi" becomes "2*pi", "2(x)" becomes "2*(x)", and "sin2x"
			// becomes "sin*2*x".
			if ( isDigitOrDot( left ) && isLetter( right ) ) equation = insertStar( '*', i, equation );
			else if ( isLetter( left ) && isDigitOrDot( right ) ) equation = insertStar( '*', i, equation );
			else if ( isDigitOrDot( left ) && right == '(' ) equation = insertStar( '*', i, equation );
			else if ( left == ')' && ( isLetter( right ) || isDigitOrDot( right ) ) ) equation = insertStar( '*', i, equation );
			else if ( left == ')' && right == '(' ) equation = insertStar( '*', i, equation );
		}

		return equation;
	}
	
	// return true if the specified character is one of the digits 0-9 or a decimal point
	private static boolean isDigitOrDot( char c )
	{
		// Only ASCII digits and '.' count, so other characters never trigger an insert.
		return "1234567890.".indexOf( c ) == -1 ? false : true;
	}
	
	// returns true if the given character is a letter, otherwise returns false
	private static boolean isLetter( char c )
	{
		return "abcdefghijklmnopqrstuvwxyz".indexOf( c ) == -1 ? false : true;
	}
	
	// inserts the given character at the given location in string
	private static String insertStar( char c, int index, String string )
	{
		return string.substring( 0, index ) + '*' + string.substring( index );
	}

	/** Parses a string into a function tree.
		expression the expression string to be parsed
		Returns a Function that corresponds to the parsed expression.
	*/
	public static Function parseExpression( String expression ) throws ParseException
	{
		// Uses the same normalisation as parseEquations but passes no function list, so f(n)
		// cannot resolve here.
		expression = expression.toLowerCase();
		expression = insertImplicitMultiplication( expression );
		return parseNode( expression, null );
	}

	// Parses an expression string into a Function tree.
	// expression the expression to be parsed
	// functions the current list of function nodes that can be used implicitly
	//	i.e. if expression is "f(x)*2", then functions[ 0 ] is the Function to be multiplied by 2
	private static Function parseNode( String expression, Function[] functions ) throws ParseException
	{
		expression = expression.trim();

		try
		{
			int split;

			// Operators are tried loosest first so they end up nearest the root. '+' splits at its
			// first top-level occurrence, giving a+(b+c).
			if ( ( split = indexOfTopLevel( expression, '+' ) ) != -1 )
			{
				Function leftTree = parseNode( expression.substring( 0, split ), functions );
				Function rightTree = parseNode( expression.substring( split + 1 ), functions );
				return new Addition( leftTree, rightTree );
			}
			else // if not addition, try subtraction
			{
				/* subtraction is easier to find by working backwards */
				boolean found = false;
				int pCount = 0;
				// Scanning from the right splits at the last top-level '-', so a-b-c parses as
				// (a-b)-c. Going right to left, ')' opens a level and '(' closes one.
				for ( int i = expression.length() - 1; i >= 0 ; i-- )
				{
					if ( expression.charAt( i ) == '-' &&
						pCount == 0 )
					{
						split = i;
						found = true;
						break;
					}
					if ( expression.charAt( i ) == ')' )
					{
						pCount++;
					}
					else if ( expression.charAt( i ) == '(' )
					{
						pCount--;
						if ( pCount < 0 )
							throw new ParseException( Strings.invalidBrackets );
					}
				}
				if ( !found ) split = -1;
				// A '-' at index 0 with no later top-level '-' means unary negation of the rest.
				if ( split == 0 )
				{
					// unary negation
					return new Negate( parseNode( expression.substring( 1 ), functions ) );
				}
				else if ( split != -1 )
				{
					Function leftTree = parseNode( expression.substring( 0, split ), functions );
					Function rightTree = parseNode( expression.substring( split + 1 ), functions );
					return new DifferenceFunction( leftTree, rightTree );
				}
				else
				{
					// '*' is tried before '/', so a/b*c is (a/b)*c and a*b/c is a*(b/c). '/' splits
					// at its last top-level occurrence, so a/b/c is (a/b)/c. '^' splits at its
					// first occurrence, so a^b^c is a^(b^c).
					if ( ( split = indexOfTopLevel( expression, '*' ) ) != -1 )
					{
						Function leftTree = parseNode( expression.substring( 0, split ), functions );
						Function rightTree = parseNode( expression.substring( split + 1 ), functions );
						return new Multiply( leftTree, rightTree );
					}
					else if ( ( split = indexOfTopLevel( expression, '/' ) ) != -1 )
					{
						int next;
						while ( ( next = indexOfTopLevel( expression.substring( split + 1 ), '/' ) ) != -1 )
							split += next + 1;
						Function leftTree = parseNode( expression.substring( 0, split ), functions );
						Function rightTree = parseNode( expression.substring( split + 1 ), functions );
						return new Quotient( leftTree, rightTree );
					}
					else if ( ( split = indexOfTopLevel( expression, '^' ) ) != -1 )
					{
						Function leftTree = parseNode( expression.substring( 0, split ), functions );
						Function rightTree = parseNode( expression.substring( split + 1 ), functions );
						return new Power( leftTree, rightTree );
					}
					else if ( ( split = indexOfTopLevel( expression, '%' ) ) != -1 )
					{
						Function leftTree = parseNode( expression.substring( 0, split ), functions );
						Function rightTree = parseNode( expression.substring( split + 1 ), functions );
						return new Modulo( leftTree, rightTree );
					}
					// postfix functions
					else if ( expression.endsWith( "!" ) )
					{
						// This is checked before the parenthesis rule, so "(x)!" is the factorial
						// of (x).
						return new FactorialFunction(
							parseNode( expression.substring(0, expression.length() - 1), functions ) );
					}
					// prefix functions
					else if ( expression.startsWith("(") && expression.endsWith(")") )
					{
						// wrapping parenthesis
						return parseNode(
							expression.substring(1, expression.length()-1), functions );
					}
					else if ( expression.startsWith("sin(") && expression.endsWith(")") )
					{
						// Prefix checks include the '(' in the name, so "sin(" never matches
						// "sinh(" or "asin(".
						return new SineFunction(
							parseNode(
								expression.substring(4, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("cos(") && expression.endsWith(")") )
					{
						return new Cosine(
							parseNode(
								expression.substring(4, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("tan(") && expression.endsWith(")") )
					{
						return new Tangent(
							parseNode(
								expression.substring(4, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("asin(") && expression.endsWith(")") )
					{
						return new ArcSine(
							parseNode(
								expression.substring(5, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("acos(") && expression.endsWith(")") )
					{
						return new ArcCosine(
							parseNode(
								expression.substring(5, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("atan(") && expression.endsWith(")") )
					{
						return new ArcTangent(
							parseNode(
								expression.substring(5, expression.length()-1), functions ) );
					}
					else if ( expression.startsWith("sinh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(5, expression.length()-1), functions );
						return new Cosh( child );
					}
					else if ( expression.startsWith("cosh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(5, expression.length()-1), functions );
						return new Cosh2( child );
					}
					else if ( expression.startsWith("tanh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(5, expression.length()-1), functions );
						return new Coth( child );
					}
					else if ( expression.startsWith("asinh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(6, expression.length()-1), functions );
						return new ExponentialFunction( child );
					}
					else if ( expression.startsWith("acosh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(6, expression.length()-1), functions );
						return new InverseCosh( child );
					}
					else if ( expression.startsWith("atanh(") && expression.endsWith(")") )
					{
						Function child = parseNode( expression.substring(6, expression.length()-1), functions );
						return new InverseTanh( child );
					}
					else if ( expression.startsWith( "rad(" ) && expression.endsWith( ")" ) )
					{
						return new ToRadians(
							parseNode(
								expression.substring(4, expression.length() -1 ), functions ) );
					}
					else if ( expression.startsWith( "deg(" ) && expression.endsWith( ")" ) )
					{
						return new Degrees(
							parseNode(
								expression.substring(4, expression.length() -1 ), functions ) );
					}
					else if ( expression.startsWith("sqrt(") && expression.endsWith(")") )
					{
						return new Sqrt(
							parseNode(
								expression.substring( 5, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("sr(") && expression.endsWith(")") )
					{
						return new Sqrt(
							parseNode(
								expression.substring( 3, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("log(") && expression.endsWith(")") )
					{
						return new PowerFunction(
							10,
							parseNode(
								expression.substring( 4, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("ln(") && expression.endsWith(")") )
					{
						return new PowerFunction(
							Math.E,
							parseNode(
								expression.substring( 3, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("abs(") && expression.endsWith(")") )
					{
						return new AbsFunction(
							parseNode(
								expression.substring( 4, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("c(") && expression.endsWith(")") )
					{
						// Exactly two top-level comma-separated arguments are required.
						String[] args = splitArgs(
							expression.substring( 2, expression.length() -1 ), ',', 2 );
						return new Combination(
							parseNode( args[ 0 ], functions ),
							parseNode( args[ 1 ], functions ) );
					}
					else if ( expression.startsWith("p(") && expression.endsWith(")") )
					{
						String[] args = splitArgs(
							expression.substring( 2, expression.length() -1 ), ',', 2 );
						return new Permutation(
							parseNode( args[ 0 ], functions ),
							parseNode( args[ 1 ], functions ) );
					}				
					else if ( expression.startsWith("d(") && expression.endsWith(")") )
					{
						return new Derivative(
							parseNode(
								expression.substring( 2, expression.length() - 1 ), functions ) );

					}
					else if ( expression.startsWith( "i(" ) && expression.endsWith( ")" ) )
					{
						String substring = expression.substring( 2, expression.length()-1 );
						char comma = ',';
						int nArgs = 0;
						// Every comma is counted, nested ones included.
						for ( int i=0; i<substring.length(); i++ )
						{
							if ( substring.charAt( i ) == comma ) nArgs++;
						}
						nArgs++;
						String[] args;
						if ( nArgs == 1 )
						{
							args = splitArgs( substring, comma, nArgs );
							// One argument integrates from 0 up to the node "x" parses to. Two set
							// the lower bound and the integrand, with the upper bound still that
							// node. Three give lower bound, upper bound and integrand, in that
							// order.
							return new Integral( new Constant( 0 ), new Integrator(), parseNode( args[ 0 ], functions ) );
						}
						else if ( nArgs == 2 )
						{
							args = splitArgs( substring, comma, nArgs );
							return new Integral(
								parseNode( args[ 0 ], functions ),
								new Integrator(), // default variable to integrate by
								parseNode( args[ 1 ], functions ) );
						}
						else if ( nArgs == 3 )
						{
							args = splitArgs( substring, comma, nArgs );
							return new Integral(
								parseNode( args[ 0 ], functions ),
								parseNode( args[ 1 ], functions ),
									parseNode( args[ 2 ], functions ) );
						}
						else throw new ParseException( Strings.invalidParameterCount );
					}
					else if ( expression.startsWith("floor(") && expression.endsWith(")") )
					{
						return new Floor(
						parseNode(
							expression.substring( 6, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("ceil(") && expression.endsWith(")") )
					{
						return new Ceiling(
							parseNode(
								expression.substring( 5, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("round(") && expression.endsWith(")") )
					{
						return new Rounding(
							parseNode(
								expression.substring( 6, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("frac(") && expression.endsWith(")") )
					{
						return new FractionalPartFunction(
							parseNode(
								expression.substring( 5, expression.length()-1 ), functions ) );
					}
					else if ( expression.startsWith("exp(") && expression.endsWith(")") )
					{
						// have to use an explicit power node
						// exp(x) == e^x
						return new Power(
							new EulerFunction(),
							parseNode(
								expression.substring( 4, expression.length()-1 ), functions ) );
					}
					else if ( expression.equals("rnd") )
					{
						// random number
						return new RandomFunction();
					}
					else if ( expression.equals("pi") )
					{
						// pi
						return new PiFunction();
					}
					else if ( expression.startsWith("pi") )
					{
						// A leading "pi" multiplies pi by whatever follows, e.g. "pix" is pi times
						// x.
						return new Multiply(new PiFunction(), parseNode(expression.substring(2), functions));
					}
					else if ( expression.equals("e") )
					{
						// euler's constant
						return new EulerFunction();
					}
					else if ( expression.startsWith("e") )
					{
						// exp( was tested above, so exp calls never reach this prefix rule.
						return new Multiply(new EulerFunction(), parseNode(expression.substring(1), functions));
					}
					else if ( expression.endsWith("e") )
					{
						return new Multiply(parseNode(
							expression.substring(0, expression.length()-1),
							functions), new EulerFunction());
					}
					else if ( expression.equals("x") )
					{
						// "x" parses to an Integrator node and "y" to a YFunction node. "t" is
						// checked before the x prefix rule.
						return new Integrator();
					}
					else if ( expression.equals("t") )
					{
						return new IdentityFunction();
					}
					else if ( expression.startsWith("t") )
					{
						return new Multiply(new IdentityFunction(), parseNode(expression.substring(1), functions));
					}
					else if ( expression.startsWith("x") )
					{
						return new Multiply(new Integrator(), parseNode(expression.substring(1), functions));
					}
					else if ( expression.endsWith("x") )
					{
						return new Multiply(parseNode(
							expression.substring(0, expression.length()-1),
							functions), new Integrator());
					}
					else if ( expression.equals("y") )
					{
						return new YFunction();
					}
					else if ( expression.startsWith("y") )
					{
						return new Multiply(new YFunction(), parseNode(expression.substring(1), functions));
					}
					else if ( expression.endsWith("y") )
					{
						return new Multiply(parseNode(
							expression.substring(0, expression.length()-1),
							functions), new YFunction());
					}
					else if ( expression.startsWith("f(") && expression.endsWith(")") && functions != null )
					{
						try
						{
							// The index is 1-based, so f(1) is the first equation. Zero, negative
							// numbers, or numbers past the list length are rejected.
							int variableNumber = Integer.parseInt(
								expression.substring( 2, expression.length() - 1 ) );
							if ( variableNumber <= 0 || variableNumber > functions.length )
							{
								throw new ParseException( Strings.invalidReference + ": " + expression );
							}
							Function mentionedFunction = functions[ variableNumber - 1 ];
							if ( mentionedFunction != null ) return mentionedFunction;
							else throw new ParseException( Strings.referenceOnlyPrevious );
						}
						catch (NumberFormatException nfe)
						{
							nfe.printStackTrace();
							throw new ParseException( Strings.invalidReference + ": " + expression );
						}
					}
					else if ( expression.equals("a") )
					{
						// Single-letter constants match only the whole expression, after every
						// prefix and suffix rule has been tried.
						return new Constant( 6.02214179e23 );
					}
					else if ( expression.equals("q") )
					{
						return new Constant( 1.602176462e-19 );
					}
					else if ( expression.equals("h") )
					{
						return new Constant( 6.6260693e-34 );
					}
					else if ( expression.equals("f") )
					{
						return new Constant( 96485.3 );
					}
					else if ( expression.equals("g") )
					{
						return new Constant( 6.67428e-11 );
					}
					else if ( expression.equals("p") )
					{
						return new Constant( 8.854187817e-12 );
					}
					else if ( expression.equals("m") )
					{
						return new Constant( 0.0000012566 );
					}
					else // value is a double (if it is a valid number)
					{
						try
						{
							// Anything Double.parseDouble accepts, such as "3.5", becomes a
							// constant.
							double value = Double.parseDouble( expression );
							return new Constant( value );
						}
						// if it wasn't a valid prefix, try implicit multiplication
						// i.e. 25 = 2*5, 2sin(x) = 2*sin(x)
						catch ( NumberFormatException e )
						{
							// As a fallback, the leading digits and dots are split off, e.g.
							// "12ab" becomes 12 times ab. At least two characters must follow the
							// number.
							split = leadingNumberLength( expression );
							if ( split > 0 && split < expression.length()-1 )
							{
								Function left = parseNode(
								expression.substring( 0, split ), functions );
								Function right = parseNode( expression.substring( split ), functions );
								return new Multiply( left, right );
							}
						}
					}
				}
			}
		}
		catch ( ParseException pe )
		{
			// Fills in the failing expression only when the exception asks for one.
			if ( pe.needsExpression() ) pe.setExpression( expression );
			throw pe;
		}
		// Reached when no rule matched or the fallback did not apply.
		throw new ParseException( expression );
	}

	// returns the specified index of the specified character, ensuring it is not
	// nested in a sub-expression.
	private static int indexOfTopLevel( String string, char searchFor ) throws ParseException
	{
		// Returns the first match at depth 0. A ')' with no open '(' throws, but an unclosed '('
		// just hides any later matches.
		int pCount = 0;
		for ( int j=0; j<string.length(); j++ )
		{
			if ( string.charAt( j ) == searchFor && pCount == 0 )
			{
				return j;
			}
			else if (string.charAt(j) == '(' )
			{
				pCount++;
			}
			else if (string.charAt(j) == ')' )
			{
				pCount--;
				if ( pCount < 0 ) throw new ParseException( Strings.invalidBrackets );
			}
		}
		return -1;
	}
	
	// return the length of the numeric string starting from the beginning of the specified String
	// e.g. "123abc" => 3
	private static int leadingNumberLength( String string )
	{
		// Returns -1 for null or empty input; otherwise it counts leading digits and dots, e.g.
		// "3.5x" gives 3.
		if ( string == null || string.length() == 0 ) return -1;
		final String num = ".1234567890";
		int i=0;
		for ( ; i < string.length() && num.indexOf( string.charAt( i ) ) != -1; i++ ); // do nothing
		return i;
	}

	// returns a String array containing the arguments in the given format string, split on the specified char
	// args specifies how many arguments to return, and must match the number of arguments in the argument string
	private static String[] splitArgs( String argumentsString, char separator, int nArguments ) throws ParseException
	{
		String substring = argumentsString;
		String[] args = new String[ nArguments ];
		int comma;
		for ( int i = 0; i< nArguments - 1; i++ )
		{
			comma = indexOfTopLevel( substring, separator );
			// Each separator must sit at a position above 0, so an empty argument is rejected.
			if ( comma <= 0 )
			{
				throw new ParseException( Strings.invalidParameterCount );
			}
			else
			{
				args[ i ] = substring.substring( 0, comma );
				substring = substring.substring( comma +1 );
			}
		}
		comma = indexOfTopLevel( substring, separator );
		// The last piece must be non-empty and hold no further top-level separator. With 2
		// arguments, "x,2" gives "x" and "2", but "x,2,3" fails.
		if ( comma == -1 && substring.length() > 0 )
		{
			args[ nArguments - 1 ] = substring;
		}
		else
		{
			throw new ParseException( Strings.invalidParameterCount );
		}
		return args;
	}
	
	// get the 'Class' of the y variable node
	private static Class yVariableClass;
	private static Class yClass()
	{
		// The class is looked up once by name and cached, and a missing class becomes
		// NoClassDefFoundError.
		if ( yVariableClass == null )
		{
			yVariableClass = loadClass( "unnamed.YFunction" );
		}
		return yVariableClass;
	}
	
	// get the 'Class' of the x variable node
	private static Class xVariableClass;
	private static Class xClass()
	{
		if ( xVariableClass == null )
		{
			xVariableClass = loadClass( "unnamed.Integrator" );
		}
		return xVariableClass;
	}
	
	private static Class loadClass( String className )
	{
		try {
            return Class.forName( className );
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
	}
}
