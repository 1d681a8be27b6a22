/*
 * Returns a new uniform value in [0, 1) on each evaluation and ignores the arguments.
 */
package unnamed;

import java.util.Random;

public final class RandomFunction extends Function {
	private Random random = new Random();

	public final double evaluate(double d, double i) {
		return random.nextDouble();
	}
}
