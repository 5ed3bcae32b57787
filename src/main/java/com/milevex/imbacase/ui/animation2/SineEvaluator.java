/*
 * Produces the start value plus a sine wave, amplitude·sin(2π·frequency·t + phase), and ignores
 * the end value. calibrate pairs two evaluators so that both use the same time shift and offset.
 * After calibration, interpolate advances t by the shared shift, wrapping past 1, and subtracts
 * the offset.
 */
package com.milevex.imbacase.ui.animation2;

import android.animation.TypeEvaluator;

public class SineEvaluator implements TypeEvaluator
{
    private double amplitude;
    private double frequency;
    private double phase;

    private float shift;
    private float offset;

    public Object evaluate(float fraction, Object startValue, Object endValue)
    {
        return interpolate(fraction, (Number) startValue, (Number) endValue);
    }

    public SineEvaluator(double amplitude, double frequency, double phase)
    {
        this.amplitude = amplitude;
        this.frequency = frequency;
        this.phase = phase;
        this.shift = 0.0f;
        this.offset = 0.0f;
    }

    public Number interpolate(float t, Number b1, Number b2)
    {
        float start = b1.floatValue();
        t = applyShift(t);
        float f = sample(t, start).floatValue();
        return f - offset;
    }

    private float applyShift(float t)
    {
        if (shift != 0)
        {
            // Wraps once. For example, with shift 0.3, t = 0.9 becomes 0.2.
            t = t + shift;
            if (t > 1)
            {
                t = t - 1;
            }
        }
        return t;
    }

    private Number sample(double t, float start)
    {
        double o = phase;
        // With frequency 1, phase 0 and amplitude 10, t = 0.25 gives sin(π/2) = 1, so the result
        // is start + 10.
        double n = Math.sin(frequency * (2 * t * Math.PI) + o);
        double m = amplitude * n;
        double b = start + m;
        return b;
    }

    // Shifts both evaluators to the point where their curves are closest and stores the value there as offset.
    public void calibrate(SineEvaluator e)
    {
        Number result = findBestShift(this, e);
        Number v = sample(result.doubleValue(), 0);
        // Both evaluators take this evaluator's value at the shift as their offset. At fraction 0,
        // this evaluator then returns exactly its start value, because sample(shift, start) minus
        // offset equals start.
        e.shift = this.shift = result.floatValue();
        e.offset = this.offset = v.floatValue();
    }

    private Number findBestShift(SineEvaluator e1, SineEvaluator e2)
    {
        Number shift = 0.0f;
        // Scans t from 0 to 1 in 0.01 steps, about a hundred samples, comparing both curves with
        // start 0.
        float minDiff = Float.MAX_VALUE;
        float t = 0;
        do
        {
            float v1 = e1.sample(t, 0).floatValue();
            float v2 = e2.sample(t, 0).floatValue();
            float d = Math.abs(v1 - v2);
            // The strict comparison keeps the earliest t when several gaps are equal.
            if (d < minDiff)
            {
                minDiff = d;
                shift = t;
            }
            t += 0.01f;
        }while (t <= 1.0f);
        return shift;
    }
}
