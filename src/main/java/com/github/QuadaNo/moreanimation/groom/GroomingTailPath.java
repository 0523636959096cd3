/*
 * Cleans a polyline of tail points and maps a query point to how far along it the nearest point
 * lies, as a fraction of total length. The constructor drops bad or repeated points, freezes the
 * list and sums the segment lengths. progress then projects the query point onto every segment and
 * rejects matches that are ambiguous.
 */
package com.github.QuadaNo.moreanimation.groom;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

public final class GroomingTailPath {

    public final List<class_243> points;
    public final double length;

    public GroomingTailPath(List<class_243> input) {
        var clean = new ArrayList<class_243>();
        for (var v : input) {
            // Summing the three components catches any NaN or infinite coordinate in one test. A
            // point too close to the last kept point is dropped, so no segment has zero length.
            if (Double.isFinite(v.field_1352 + v.field_1351 + v.field_1350)
                    && (clean.isEmpty() || v.method_1025(clean.get(clean.size() - 1)) > 1.0E-6)) {
                clean.add(v);
            }
        }

        this.points = List.copyOf(clean);

        double sum = 0;
        for (int i = 1; i < this.points.size(); i++) {
            sum += this.points.get(i).method_1022(this.points.get(i - 1));
        }

        this.length = sum;
    }

    /*
     * Returns the arc-length fraction of the closest point on the path, or -1
     * when the path is too short or a part of the path far away in progress is
     * about as close, so the match is ambiguous.
     */
    public double progress(class_243 point) {
        // Both checks keep the later division by length and segment well away from zero.
        if (this.points.size() < 2 || this.length < 0.025) return -1.0;

        double best = Double.MAX_VALUE, result = -1.0, at = 0;
        var distances = new double[this.points.size() - 1];
        var progress = new double[distances.length];
        for (int i = 1; i < this.points.size(); i++) {
            var a = this.points.get(i - 1);
            var d = this.points.get(i).method_1020(a);
            double segment = d.method_1033();
            // t is the point's projection along the segment as a fraction of its length, clamped
            // to [0,1] so the nearest point stays on the segment.
            double t = Math.max(0, Math.min(1, point.method_1020(a).method_1026(d) / (segment * segment)));
            var nearest = a.method_1019(d.method_1021(t));
            double distance = point.method_1025(nearest);
            distances[i - 1] = distance;
            // Arc length before this segment plus the part used on it. Example: with segments of
            // length 1 and 3 (total 4), t = 0.5 on the second gives (1 + 1.5) / 4 = 0.625.
            progress[i - 1] = (at + segment * t) / this.length;
            if (distance < best) {
                best = distance;
                result = progress[i - 1];
            }
            at += segment;
        }

        for (int i = 0; i < distances.length; i++) {
            if (Math.abs(progress[i] - result) > 0.3 && distances[i] - best < 1.0E-4) {
                return -1.0;
            }
        }
        return result;
    }
}
