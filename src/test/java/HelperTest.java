/*
 * Exercises the static Helper methods on their own, without starting the game, and passes null as
 * the first argument where a method takes one. It covers how a crate is placed, bounded and
 * textured, how a mesh is rescaled, and whether a sphere and a crate collide.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingSphere;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Sphere;
import com.jme3.util.BufferUtils;
import org.junit.Test;

public class HelperTest {
    private static final float EPS = 1e-3f;

    @Test
    public void makeBigCrateSpansFromItsCornerAndTilesPerUnit() {
        // A crate is given by its corner and sizes, here 20 by 2 by 1 from the origin, so its
        // centre and extent are both half the sizes.
        Geometry crate = Helper.makeBigCrate(null, 0, 0, 0, 20, 2, 1);
        assertEquals(new Vector3f(10, 1, 0.5f), crate.getLocalTranslation());
        BoundingBox bound = (BoundingBox) crate.getModelBound();
        assertEquals(new Vector3f(10, 1, 0.5f), bound.getExtent(null));
        // Box faces in order back, right, front, left, top, bottom; u and v of each face are
        // scaled by the sizes that face spans.
        float[] u = {20, 1, 20, 1, 1, 1};
        float[] v = {2, 2, 2, 2, 20, 20};
        // The four texture corners of one unscaled face, as u, v pairs.
        float[] unit = {1, 0, 0, 0, 0, 1, 1, 1};
        float[] expected = new float[48];
        for (int i = 0; i < 48; i++) {
            // i / 8 picks the face and i % 8 the coordinate within it; for example i = 13 is face
            // 1 and unit[5] = 1, a v, so 1 × 2 = 2.
            expected[i] = unit[i % 8] * (i % 2 == 0 ? u[i / 8] : v[i / 8]);
        }
        float[] actual = BufferUtils.getFloatArray(
                crate.getMesh().getFloatBuffer(VertexBuffer.Type.TexCoord));
        assertArrayEquals(expected, actual, 0f);
        assertEquals(new Vector3f(2.5f, 3.5f, 4.5f),
                Helper.makeCrate(null, 2, 3, 4).getLocalTranslation());
    }

    @Test
    public void normalizeMeshFitsInRadiusHalf() {
        Mesh mesh = new Mesh();
        // Points at x = -2 and x = 6 span 8 around a centre of 2, so centring and dividing by 8
        // gives -0.5 and 0.5.
        mesh.setBuffer(VertexBuffer.Type.Position, 3, new float[] {-2, 0, 0, 6, 0, 0});
        Geometry geometry = new Geometry("mesh", mesh);
        Helper.normalizeMesh(geometry);
        float[] positions = BufferUtils.getFloatArray(mesh.getFloatBuffer(VertexBuffer.Type.Position));
        assertArrayEquals(new float[] {-0.5f, 0, 0, 0.5f, 0, 0}, positions, EPS);
    }

    @Test
    public void checkCollisionUsesTheWallsPlaceAndLeavesItsBound() {
        Geometry ball = new Geometry("ball", new Sphere(8, 8, 1f));
        ball.setModelBound(new BoundingSphere());
        ball.updateModelBound();
        // The near crate spans x from 0 to 1 and overlaps the unit ball; the far one starts at x =
        // 5.
        Geometry near = Helper.makeBigCrate(null, 0, 0, 0, 1, 2, 1);
        Geometry far = Helper.makeBigCrate(null, 5, 0, 0, 1, 2, 1);
        assertTrue(Helper.checkCollision(ball, near));
        assertFalse(Helper.checkCollision(ball, far));
        // The far crate's model bound must still be at the origin, so checking a collision must
        // not move it.
        assertEquals(Vector3f.ZERO, far.getModelBound().getCenter());
    }
}
