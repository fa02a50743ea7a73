/*
 * Converts between ints and fixed-point values by shifting, and takes fixed-point square roots.
 */
package com.evvabex.arpgengine;

/**
 * Fixed point numbers with FRACTION_BITS fractional bits, few so that toFP holds integers up to
 * 2^27 (squared distances of over 11000 px).
 */
public class MathFPManager
{
	private static final int FRACTION_BITS = 4;

	public static int toFP(int n)
	{
		return n << FRACTION_BITS;
	}

	public static int toInt(int fp)
	{
		// The arithmetic shift rounds toward negative infinity: toInt(-1) is -1, not 0.
		return fp >> FRACTION_BITS;
	}

	/**
	 * The square root, rounded down to the last fractional bit: the integer root of
	 * fp * 2^FRACTION_BITS, found bit by bit.
	 */
	public static int sqrt(int fp)
	{
		// The extra shift gives the integer root FRACTION_BITS fractional bits: toFP(9) is 144, n
		// is 2304, its root 48 is toFP(3).
		long n = (long)fp << FRACTION_BITS;
		long root = 0;
		for (long bit = 1L << 62; bit != 0; bit >>= 2)
		{
			if (n >= root + bit)
			{
				n -= root + bit;
				root = (root >> 1) + bit;
			}
			else
			{
				root >>= 1;
			}
		}
		return (int)root;
	}
}
