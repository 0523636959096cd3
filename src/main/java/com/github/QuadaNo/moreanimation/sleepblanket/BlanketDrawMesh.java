/*
 * Bakes a blanket surface grid into one flat vertex array of quads, 8 floats per vertex. Each
 * filled cell gets a top quad, a bottom quad pushed down by BlanketSurface.THICKNESS, and a rim
 * quad on each side with no filled neighbour. A first pass counts the quads so the array is sized
 * exactly; the second pass must emit quads in the same cases.
 */
package com.github.QuadaNo.moreanimation.sleepblanket;

import net.minecraft.class_243;

public record BlanketDrawMesh(float[] vertices) {
   public static BlanketDrawMesh bake(BlanketSurface.Mesh mesh) {
      int quads = 0;

      // cell is asked about x-1, x+1, z-1 and z+1, so it must also answer for indices just outside
      // the grid; a rim is counted for each side where it returns false.
      for (int z = 0; z < mesh.rows(); z++) {
         for (int x = 0; x < mesh.columns(); x++) {
            if (mesh.cell(x, z)) {
               quads += 2;
               if (!mesh.cell(x - 1, z)) {
                  quads++;
               }

               if (!mesh.cell(x + 1, z)) {
                  quads++;
               }

               if (!mesh.cell(x, z - 1)) {
                  quads++;
               }

               if (!mesh.cell(x, z + 1)) {
                  quads++;
               }
            }
         }
      }

      // 4 vertices per quad, 8 floats per vertex (position, normal, uv)
      float[] data = new float[quads * 4 * 8];
      int offset = 0;

      for (int z = 0; z < mesh.rows(); z++) {
         for (int x = 0; x < mesh.columns(); x++) {
            if (mesh.cell(x, z)) {
               // Corner indices run a=(x,z), b=(x,z+1), c=(x+1,z+1), d=(x+1,z); the bottom quad
               // lists them in reverse so it faces the other way.
               int a = mesh.index(x, z);
               int b = mesh.index(x, z + 1);
               int c = mesh.index(x + 1, z + 1);
               int d = mesh.index(x + 1, z);
               // The tile origin is the floor of the cell's midpoint; the small epsilon keeps a
               // value just under an integer from dropping to the block below.
               double tx = Math.floor((mesh.points()[a].field_1352 + mesh.points()[c].field_1352) * 0.5 + 1.0E-8);
               double tz = Math.floor((mesh.points()[a].field_1350 + mesh.points()[c].field_1350) * 0.5 + 1.0E-8);
               offset = surface(data, offset, mesh, a, tx, tz, false);
               offset = surface(data, offset, mesh, b, tx, tz, false);
               offset = surface(data, offset, mesh, c, tx, tz, false);
               offset = surface(data, offset, mesh, d, tx, tz, false);
               offset = surface(data, offset, mesh, d, tx, tz, true);
               offset = surface(data, offset, mesh, c, tx, tz, true);
               offset = surface(data, offset, mesh, b, tx, tz, true);
               offset = surface(data, offset, mesh, a, tx, tz, true);
               // Each rim edge takes its two corners in reverse of the top quad's order for that
               // side.
               if (!mesh.cell(x - 1, z)) {
                  offset = rim(data, offset, mesh, b, a);
               }

               if (!mesh.cell(x + 1, z)) {
                  offset = rim(data, offset, mesh, d, c);
               }

               if (!mesh.cell(x, z - 1)) {
                  offset = rim(data, offset, mesh, a, d);
               }

               if (!mesh.cell(x, z + 1)) {
                  offset = rim(data, offset, mesh, c, b);
               }
            }
         }
      }

      return new BlanketDrawMesh(data);
   }

   /**
    * UVs are the point's offset from the tile origin in sixteenths, clamped to 0..16, e.g. origin
    * 2 and x 2.75 gives u 12.
    */
   private static int surface(float[] out, int k, BlanketSurface.Mesh mesh, int id, double tx, double tz, boolean bottom) {
      class_243 p = mesh.points()[id];
      class_243 n = mesh.normals()[id];
      // The bottom copy sits THICKNESS along the negative normal and carries the flipped normal.
      double t = bottom ? BlanketSurface.THICKNESS : 0.0;
      double s = bottom ? -1.0 : 1.0;
      return put(
         out,
         k,
         p.field_1352 - n.field_1352 * t,
         p.field_1351 - n.field_1351 * t,
         p.field_1350 - n.field_1350 * t,
         n.field_1352 * s,
         n.field_1351 * s,
         n.field_1350 * s,
         Math.max(0.0, Math.min(16.0, (p.field_1352 - tx) * 16.0)),
         Math.max(0.0, Math.min(16.0, (p.field_1350 - tz) * 16.0))
      );
   }

   private static int rim(float[] out, int k, BlanketSurface.Mesh mesh, int ai, int bi) {
      class_243 a = mesh.points()[ai];
      class_243 b = mesh.points()[bi];
      class_243 na = mesh.normals()[ai];
      class_243 nb = mesh.normals()[bi];
      double t = BlanketSurface.THICKNESS;
      double dx = b.field_1352 - a.field_1352;
      double dy = b.field_1351 - a.field_1351;
      double dz = b.field_1350 - a.field_1350;
      // The side normal is the cross product of the edge vector with the normal at a.
      double nx = -na.field_1351 * dz + na.field_1350 * dy;
      double ny = -na.field_1350 * dx + na.field_1352 * dz;
      double nz = -na.field_1352 * dy + na.field_1351 * dx;
      double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
      if (length > 1.0E-10) {
         nx /= length;
         ny /= length;
         nz /= length;
      } else {
         nx = 0.0;
         ny = 1.0;
         nz = 0.0;
      }

      // u spans the edge length in sixteenths, capped at 16; v runs from 0 on the top surface to 1
      // on the bottom.
      double u = Math.min(16.0, Math.sqrt(dx * dx + dy * dy + dz * dz) * 16.0);
      k = put(out, k, a.field_1352, a.field_1351, a.field_1350, nx, ny, nz, 0.0, 0.0);
      k = put(out, k, a.field_1352 - na.field_1352 * t, a.field_1351 - na.field_1351 * t, a.field_1350 - na.field_1350 * t, nx, ny, nz, 0.0, 1.0);
      k = put(out, k, b.field_1352 - nb.field_1352 * t, b.field_1351 - nb.field_1351 * t, b.field_1350 - nb.field_1350 * t, nx, ny, nz, u, 1.0);
      return put(out, k, b.field_1352, b.field_1351, b.field_1350, nx, ny, nz, u, 0.0);
   }

   /**
    * Writes one vertex as position, normal, then UV, and returns the offset 8 floats further on.
    */
   private static int put(float[] out, int k, double x, double y, double z, double nx, double ny, double nz, double u, double v) {
      out[k++] = (float)x;
      out[k++] = (float)y;
      out[k++] = (float)z;
      out[k++] = (float)nx;
      out[k++] = (float)ny;
      out[k++] = (float)nz;
      out[k++] = (float)u;
      out[k++] = (float)v;
      return k;
   }
}
