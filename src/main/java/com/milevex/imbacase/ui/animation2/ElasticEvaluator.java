/*
 * Eases a number from the start value to the end value along an elastic ease-in-out curve.
 * evaluate unboxes the values, and interpolate passes the fraction, scaled by amplitude, to
 * elastic as the time, with a duration equal to amplitude.
 */
package com.milevex.imbacase.ui.animation2;

import android.animation.TypeEvaluator;

public class ElasticEvaluator implements TypeEvaluator {

    private float amplitude;

    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        return interpolate(fraction, (Number) startValue, (Number) endValue);
    }

    public ElasticEvaluator(float amplitude)
    {
        this.amplitude = amplitude;
    }

    public Number interpolate(float t, Number b1, Number b2)
    {
        return elastic(amplitude * t, b1.floatValue(), b2.floatValue() - b1.floatValue(), amplitude);
    }

    // Elastic ease-in-out: t is the elapsed time, b the start value, c the change and d the duration.
    private double elastic(double t, double b, double c, double d)
    {
        double p;
        double s;
        if (c != 0)
        {
            if (t == 0) return b;
            p = d * 0.44999999999999996;
            // Scales t to 0..2. For example, fraction 0.5 gives t = 1, so the second branch
            // returns b + c/2.
            if ((t /= d / 2d) == 2)
            {
                return b + c;
            }
            // Both branches give s = p/4, since asin(c/c) is asin(1), which is pi/2.
            if (c < Math.abs(c))
            {
                s = p / 4;
            }
            else
            {
                s = p / (2 * Math.PI) * Math.asin(c / c);
            }

            if (t < 1)
            {
                return (b + c * (Math.pow(2, 10 * (t -= 1)) * Math.sin((t * d - s) * (2 * Math.PI) / p)) * -.5f);
            }
            return (b + c * (Math.pow(2, -10 * (t -= 1)) * Math.sin((t * d - s) * (2 * Math.PI) / p)) * .5f + c);
        }
        return b;
    }
}
