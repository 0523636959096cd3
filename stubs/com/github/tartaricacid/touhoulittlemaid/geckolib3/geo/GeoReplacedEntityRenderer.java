/* Stand-in for the maid mod's GeckoLib GeoReplacedEntityRenderer: draws an entity with the GeckoLib model of its animatable. */
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoBone;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.render.built.GeoMesh;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.util.RenderUtils;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Vector3f;

public abstract class GeoReplacedEntityRenderer<T extends class_1309> extends class_897<T> {
    protected AnimatableEntity currentAnimatable;

    protected GeoReplacedEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    /** The animatable that carries the entity's model and animations. */
    protected abstract AnimatableEntity<?> animatable(T entity);

    @Override
    public void method_3936(T entity, float yaw, float partialTick, class_4587 stack, class_4597 buffers, int light) {
        render(entity, animatable(entity), yaw, partialTick, stack, buffers, light);
    }

    /** Turns the model to the entity's body yaw, animates it, then draws its bones. */
    public void render(class_1309 entity, AnimatableEntity animatable, float yaw, float partialTick, class_4587 stack,
                       class_4597 buffers, int light) {
        currentAnimatable = animatable;
        AnimatedGeoModel model = animatable == null ? null : animatable.getCurrentModel();
        if (model == null) return;
        stack.method_22903();
        float bodyYaw = entity.field_6220 + (entity.field_6283 - entity.field_6220) * partialTick;
        stack.method_22907(class_7833.field_40716.rotationDegrees(180F - bodyYaw));
        animatable.animate(entity.method_37908().method_8510() + partialTick, partialTick);
        class_4588 consumer = buffers.getBuffer(class_1921.method_23580(animatable.getTextureLocation()));
        renderEarly(entity, stack, partialTick, buffers, consumer, light, class_4608.field_21444, 1F, 1F, 1F, 1F);
        for (AnimatedGeoBone bone : model.topLevelBones()) {
            renderRecursively(bone, stack, consumer, light, model.geoModel().textureWidth, model.geoModel().textureHeight);
        }
        stack.method_22909();
    }

    /** Called with the entity transform on the stack, before any bone is drawn. */
    public void renderEarly(class_1309 entity, class_4587 stack, float partialTick, class_4597 buffers, class_4588 consumer,
                            int light, int overlay, float red, float green, float blue, float alpha) {
    }

    private static void renderRecursively(AnimatedGeoBone bone, class_4587 stack, class_4588 consumer, int light,
                                          int textureWidth, int textureHeight) {
        stack.method_22903();
        RenderUtils.prepMatrixForBone(stack, bone);
        if (!bone.isHidden() && !bone.cubesAreHidden()) {
            GeoMesh mesh = bone.geoBone().cubes();
            for (int i = 0; i < mesh.getCubeCount(); i++) cube(mesh, i, stack.method_23760(), consumer, light, textureWidth, textureHeight);
        }
        if (!bone.childBonesAreHiddenToo()) {
            for (AnimatedGeoBone child : bone.children()) renderRecursively(child, stack, consumer, light, textureWidth, textureHeight);
        }
        stack.method_22909();
    }

    /** The six faces of a cube, each with its box-UV rectangle. */
    private static void cube(GeoMesh mesh, int i, class_4587.class_4665 pose, class_4588 consumer, int light,
                             int textureWidth, int textureHeight) {
        Vector3f o = new Vector3f(mesh.position(i));
        Vector3f x = new Vector3f(mesh.dx(i)), y = new Vector3f(mesh.dy(i)), z = new Vector3f(mesh.dz(i));
        float w = x.length() * 16, h = y.length() * 16, d = z.length() * 16;
        float u = mesh.uv(i).x, v = mesh.uv(i).y;
        // Corners by bit: 1 = +x, 2 = +y, 4 = +z; faces counter-clockwise seen from outside.
        int[][] faces = {{4, 5, 7, 6}, {1, 0, 2, 3}, {0, 4, 6, 2}, {5, 1, 3, 7}, {6, 7, 3, 2}, {0, 1, 5, 4}};
        float[][] rects = {{u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h}, {u, v + d, d, h}, {u + d + w, v + d, d, h},
                {u + d, v, w, d}, {u + d + w, v, w, d}};
        for (int f = 0; f < 6; f++) {
            Vector3f[] p = new Vector3f[4];
            for (int k = 0; k < 4; k++) {
                int c = faces[f][k];
                p[k] = new Vector3f(o);
                if ((c & 1) != 0) p[k].add(x);
                if ((c & 2) != 0) p[k].add(y);
                if ((c & 4) != 0) p[k].add(z);
            }
            Vector3f normal = new Vector3f(p[1]).sub(p[0]).cross(new Vector3f(p[2]).sub(p[0])).normalize();
            float[] r = rects[f];
            float[][] uv = {{r[0], r[1]}, {r[0] + r[2], r[1]}, {r[0] + r[2], r[1] + r[3]}, {r[0], r[1] + r[3]}};
            for (int k = 0; k < 4; k++) {
                consumer.method_56824(pose, p[k].x, p[k].y, p[k].z).method_1336(255, 255, 255, 255)
                        .method_22913(uv[k][0] / textureWidth, uv[k][1] / textureHeight).method_22922(class_4608.field_21444)
                        .method_60803(light).method_60831(pose, normal.x, normal.y, normal.z);
            }
        }
    }
}
