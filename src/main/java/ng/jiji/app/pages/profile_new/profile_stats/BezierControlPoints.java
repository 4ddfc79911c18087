/*
 * Computes, for each value in a chart series, two cubic Bezier control points that smooth the line
 * through it. Value i is placed at x = i, and each point's control pair is derived from its
 * neighbours by getBezierControlPoints. The ends use imaginary neighbours at (-1, 0) and (length,
 * 0), so the curve leans toward zero past both edges. The arrays hold one entry per value, filled
 * in order in the constructor. At least two values are needed, since values[1] and values[length -
 * 2] are always read.
 */
package ng.jiji.app.pages.profile_new.profile_stats;

class BezierControlPoints {

    /**
     * Half the neighbour span: larger values give rounder curves, and zero puts both control
     * points on the data point.
     */
    final float DEFAULT_TENSION = 0.5f;

    /**
     * p1 lies on the previous point's side of each data point, p2 on the next point's side.
     */
    final float[] p1x;
    final float[] p1y;
    final float[] p2x;
    final float[] p2y;

    BezierControlPoints(float[] values) {
        p1x = new float[values.length];
        p1y = new float[values.length];
        p2x = new float[values.length];
        p2y = new float[values.length];

        /* First point: control points computed with a virtual previous point at (-1, 0) */
        BezierPoints bezierPoints = getBezierControlPoints(
                -1, 0,
                0, values[0],
                1, values[1],
                DEFAULT_TENSION);
        p1x[0] = bezierPoints.x1;
        p1y[0] = bezierPoints.y1;
        p2x[0] = bezierPoints.x2;
        p2y[0] = bezierPoints.y2;

        /* inner points */
        for (int i = 1; i <= values.length - 2; i++) {
            bezierPoints = getBezierControlPoints(
                    i - 1, values[i - 1],
                    i, values[i],
                    i + 1, values[i + 1],
                    DEFAULT_TENSION
            );
            p1x[i] = bezierPoints.x1;
            p1y[i] = bezierPoints.y1;
            p2x[i] = bezierPoints.x2;
            p2y[i] = bezierPoints.y2;
        }

        /* Last point: control points computed with a virtual next point at (length, 0) */
        bezierPoints = getBezierControlPoints(
                values.length - 2, values[values.length - 2],
                values.length - 1, values[values.length - 1],
                values.length, 0,
                DEFAULT_TENSION);
        p1x[values.length - 1] = bezierPoints.x1;
        p1y[values.length - 1] = bezierPoints.y1;
        p2x[values.length - 1] = bezierPoints.x2;
        p2y[values.length - 1] = bezierPoints.y2;
    }


    /**
     * Moves from (x1, y1) along the line parallel to the neighbour chord, splitting the tension
     * between the two sides by segment length. For (0,0), (1,0), (2,0) at 0.5, d01 = d12 = 1, fa =
     * fb = 0.25, so p1 = (0.5, 0) and p2 = (1.5, 0).
     */
    BezierPoints getBezierControlPoints(float x0, float y0, float x1, float y1, float x2, float y2, float tension) {
        float d01 = (float) Math.sqrt((x1 - x0) * (x1 - x0)
                + (y1 - y0) * (y1 - y0));
        float d12 = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
                * (y2 - y1));

        // The longer incoming segment gets the larger share; here x steps by 1, so d01 + d12 is
        // never zero.
        float fa = tension * d01 / (d01 + d12);   // scaling factor for triangle Ta
        float fb = tension - fa;                  // ditto for Tb

        float p1x = x1 - fa * (x2 - x0);    // x2-x0 is the width of triangle T
        float p1y = y1 - fa * (y2 - y0);    // y2-y0 is the height of T

        float p2x = x1 + fb * (x2 - x0);
        float p2y = y1 + fb * (y2 - y0);

        return new BezierPoints(p1x, p1y, p2x, p2y);
    }


    /**
     * One control pair: (x1, y1) before the point and (x2, y2) after it.
     */
    static class BezierPoints {
        final float x1;
        final float y1;
        final float x2;
        final float y2;

        BezierPoints(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

}
