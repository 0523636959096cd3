/*
 * Builds fixed pixel-art icons from text grids, where each character is a palette digit and a
 * space is empty, and draws them as flat coloured quads. The constructor merges horizontal runs of
 * one digit into Strips whose coordinates are normalised to -0.5..0.5 across and from 0.5 at the
 * top to -0.5 at the bottom, so draw only has to scale them by the requested width and height.
 * Strips are fixed at construction, and the icons are shared as static constants.
 */
package com.github.QuadaNo.moreanimation.moodvfx.client;

import java.util.ArrayList;

import net.minecraft.class_4588;

import org.joml.Matrix4f;

final class MoodPixelMeshes {
    private final Strip[] strips;
    /**
     * color is a 0xRRGGBB value taken from the palette, and alpha is supplied at draw time.
     */
    private record Strip(float x0, float x1, float y0, float y1, int color) {
    }
    static final MoodPixelMeshes CLOUD = cloud();
    static final MoodPixelMeshes EXCLAMATION = new MoodPixelMeshes(new String[]{"  1111  ", " 122221 ",
            " 122221 ", " 122221 ", " 122221 ", " 122221 ", " 122221 ", "  1221  ", "  1221  ",
            "   11   ", "        ", "  1111  ", " 122221 ", "  1111  "},
            new int[]{0, 0x523826, 0xFFF196});
    static final MoodPixelMeshes ANGER = new MoodPixelMeshes(new String[]{"   11  11   ", "   12  21   ",
            "   12  21   ", "11112  21111", "12222  22221", "1111    1111", "            ",
            "1111    1111", "12222  22221", "11112  21111", "   12  21   ", "   11  11   "},
            new int[]{0, 0x8E222B, 0xFF6248});
    static final MoodPixelMeshes SPEECHLESS = speechless();

    /**
     * Draws four vertical bars, each two columns wide with a two-column gap. x / 4 picks the bar,
     * and x % 4 of 0 gives the outline digit while 1 gives the fill. Bar heights are 16, 12, 14
     * and 9 rows, so column 5 is the fill of bar 1 and is set only for rows 0 to 11.
     */
    private static MoodPixelMeshes speechless() {
        int[] lengths = {16, 12, 14, 9};
        String[] rows = new String[16];
        for (int y = 0; y < rows.length; y++) {
            StringBuilder row = new StringBuilder(14);
            for (int x = 0; x < 14; x++) {
                int bar = x / 4;
                if (x % 4 < 2 && y < lengths[bar]) row.append(x % 4 == 0 ? '1' : '2');
                else row.append(' ');
            }
            rows[y] = row.toString();
        }
        return new MoodPixelMeshes(rows, new int[]{0,0x656974,0x2D3039});
    }

    /**
     * All rows must share the first row's width, or an IllegalArgumentException is thrown. In an
     * 8-wide, 14-row grid, row 0 "  1111  " gives one strip from x0 = 2/8 - 0.5 = -0.25 to x1 =
     * 6/8 - 0.5 = 0.25, with y running from 0.5 down to 0.5 - 1/14.
     */
    private MoodPixelMeshes(String[] rows, int[] palette) {
        int width = rows[0].length();
        int height = rows.length;
        ArrayList<Strip> built = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            if (rows[y].length() != width) throw new IllegalArgumentException("像素轮廓行宽不一致");
            // Merge runs of the same palette digit into one horizontal strip
            int x = 0;
            while (x < width) {
                char color = rows[y].charAt(x);
                int end = x + 1;
                while (end < width && rows[y].charAt(end) == color) end++;
                if (color != ' ')
                    built.add(new Strip(x / (float) width - 0.5F, end / (float) width - 0.5F,
                            0.5F - y / (float) height, 0.5F - (y + 1) / (float) height, palette[color - '0']));
                x = end;
            }
        }
        strips = built.toArray(Strip[]::new);
    }

    /**
     * Row y fills columns left[y] to right[y]. A pixel is outline (tone 1) at its row's ends, on
     * the first or last row, or where the row above or below does not cover it. Inner tones darken
     * downward by row band, the lower middle is forced to tone 5, and the upper left is lightened
     * by one but not past tone 2. For example, y = 8, x = 15 lies inside both neighbours, starts
     * at tone 4 and becomes 5.
     */
    private static MoodPixelMeshes cloud() {
        int[] left = {11, 9, 8, 5, 3, 2, 1, 1, 0, 0, 1, 2, 2, 4, 7, 10};
        int[] right = {19, 22, 24, 27, 28, 29, 30, 31, 31, 31, 30, 30, 28, 27, 24, 21};
        String[] rows = new String[left.length];
        for (int y = 0; y < rows.length; y++) {
            StringBuilder row = new StringBuilder(32);
            for (int x = 0; x < 32; x++) {
                if (x < left[y] || x > right[y]) {
                    row.append(' ');
                    continue;
                }
                boolean edge = x == left[y] || x == right[y] || y == 0 || y == rows.length - 1 ||
                        y > 0 && (x < left[y - 1] || x > right[y - 1]) ||
                        y + 1 < rows.length && (x < left[y + 1] || x > right[y + 1]);
                int tone = edge ? 1 : y < 4 ? 2 : y < 7 ? 3 : y < 10 ? 4 : 5;
                if (!edge && y >= 7 && x > 8 && x < 24) tone = 5;
                if (!edge && x < 7 && y < 9) tone = Math.max(2, tone - 1);
                row.append((char) ('0' + tone));
            }
            rows[y] = row.toString();
        }
        return new MoodPixelMeshes(rows, new int[]{0,0xABB3BE,0x8B929F,0x666D7B,0x454C5B,0x292F3C});
    }

    /**
     * Each strip becomes one quad whose horizontal extent runs along (rx, 0, rz) from the point
     * (x, y, z) and whose vertical extent runs along Y; mirror flips the horizontal direction.
     * Vertices are emitted in the order x0y0, x1y0, x1y1, x0y1, four per strip.
     */
    void draw(class_4588 out, Matrix4f matrix, double x, double y, double z, float rx, float rz,
              float width, float height, float alpha, boolean mirror) {
        float direction = mirror ? -1F : 1F;
        for (Strip s : strips) {
            float x0 = s.x0 * width * direction, x1 = s.x1 * width * direction;
            float y0 = s.y0 * height, y1 = s.y1 * height;
            int c = s.color;
            vertex(out, matrix,x + rx * x0,y + y0,z + rz * x0,c,alpha);
            vertex(out, matrix,x + rx * x1,y + y0,z + rz * x1,c,alpha);
            vertex(out, matrix,x + rx * x1,y + y1,z + rz * x1,c,alpha);
            vertex(out, matrix,x + rx * x0,y + y1,z + rz * x0,c,alpha);
        }
    }

    /**
     * Splits the packed colour into red, green and blue bytes scaled to 0 to 1, so 0xFF6248 gives
     * red 1.0 and green 98/255.
     */
    private static void vertex(class_4588 out, Matrix4f matrix, double x, double y, double z,
                               int color, float alpha) {
        out.method_22918(matrix,(float)x,(float)y,(float)z)
                .method_22915((color >> 16 & 255) / 255F,(color >> 8 & 255) / 255F,
                        (color & 255) / 255F,alpha);
    }
}
