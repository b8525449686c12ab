/*
 * Sums the counts from a sparse histogram that maps each key to a count. It also counts the
 * entries whose keys are above 16 and above 700, and lets one such total be subtracted from
 * another.
 */
package app.histogram;

import android.util.SparseIntArray;

public class HistogramSummary {

    public static class Totals {
        int total, above16, above700;
        public Totals(int total, int above16, int above700) {
            this.total = total;
            this.above16 = above16;
            this.above700 = above700;
        }
        /**
         * Subtracts field by field, so (10, 6, 2) minus (4, 1, 0) gives (6, 5, 2).
         */
        public Totals subtract(Totals other) {
            int total = this.total - other.getTotal();
            int above16 = this.above16 - other.getAbove16();
            int above700 = this.above700 - other.getAbove700();
            return new Totals(total, above16, above700);
        }
        public int getAbove700() {
            return above700;
        }
        public int getAbove16() {
            return above16;
        }
        public int getTotal() {
            return total;
        }
    }

    public static Totals summarize(SparseIntArray[] data) {
        int total = 0, above16 = 0, above700 = 0;
        if (data != null) {
            // Only the first array element is read, and a non-null but empty array throws here.
            SparseIntArray data0 = data[0];
            if (data0 != null) {
                for (int i = 0; i < data0.size(); i++) {
                    int k = data0.keyAt(i);
                    int v = data0.valueAt(i);
                    total += v;
                    // The thresholds are strict: key 16 adds only to total, while key 800 adds to
                    // all three.
                    if (k > 700)
                        above700 += v;
                    if (k > 16)
                        above16 += v;
                }
            }
        }
        return new Totals(total, above16, above700);
    }

}
