/*
 * Static helpers for scene building: axis-aligned crates placed by their corner with textures that
 * tile by size, a bounding-volume collision test, and mesh rescaling. The collision test rebuilds
 * the other object's bound around its local translation. It therefore relies on crates whose Box
 * bound is centred on the mesh origin, as makeBigCrate produces.
 */
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingSphere;
import com.jme3.bounding.BoundingVolume;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Box;

import java.nio.FloatBuffer;

public class Helper {

    /**
     * Recentres the mesh on its bounding-sphere centre and divides by the diameter, so it fits a
     * radius-0.5 sphere at the origin; a vertex at center + (radius,0,0) becomes (0.5,0,0). A zero
     * radius divides by zero.
     */
    public static void normalizeMesh(Geometry geometry) {
        BoundingSphere bounds = new BoundingSphere();
        geometry.setModelBound(bounds);
        geometry.updateModelBound();
        Vector3f center = bounds.getCenter();
        float radius = bounds.getRadius();
        Mesh mesh = geometry.getMesh();
        int vertexCount = mesh.getVertexCount();
        VertexBuffer vb = mesh.getBuffer(VertexBuffer.Type.Position);
        float x, y, z;
        for (int i = 0; i < vertexCount; i++) {
            x = (float) vb.getElementComponent(i, 0);
            y = (float) vb.getElementComponent(i, 1);
            z = (float) vb.getElementComponent(i, 2);
            x = (x - center.x) / (2 * radius);
            y = (y - center.y) / (2 * radius);
            z = (z - center.z) / (2 * radius);
            vb.setElementComponent(i, 0, x);
            vb.setElementComponent(i, 1, y);
            vb.setElementComponent(i, 2, z);
        }
        geometry.updateModelBound();
    }

    /**
     * Unit cube whose minimum corner is (x,y,z).
     */
    public static Geometry makeCrate(Material material, int x, int y, int z) {
        return makeBigCrate(material, x, y, z, 1, 1, 1);
    }

    public static Geometry makeBigCrate(Material material, int x, int y, int z, int w, int h, int d) {
        // Box takes half extents, so the translation adds half the size to the corner; e.g. corner
        // (20,0,0) with size 1x2x20 is centred at (20.5,1,10).
        Box box = new Box(w / 2f, h / 2f, d / 2f);
        Geometry crate = new Geometry("Crate", box);
        crate.setMaterial(material);
        crate.setLocalTranslation(new Vector3f(x + w / 2f, y + h / 2f, z + d / 2f));
        crate.setModelBound(new BoundingBox());
        crate.updateModelBound();
        // scale texture coordinates per face so the texture tiles by size
        FloatBuffer buf = box.getFloatBuffer(VertexBuffer.Type.TexCoord);
        buf.put(0, w); buf.put(5,h);
        buf.put(6, w); buf.put(7,h);
        buf.put(8, d); buf.put(13,h);
        buf.put(14, d); buf.put(15,h);
        buf.put(16, w); buf.put(21,h);
        buf.put(22, w); buf.put(23,h);
        buf.put(24, d); buf.put(29,h);
        buf.put(30, d); buf.put(31,h);
        buf.put(32, d); buf.put(37,w);
        buf.put(38, d); buf.put(39,w);
        buf.put(40, d); buf.put(45,w);
        buf.put(46, d); buf.put(47,w);
        return crate;
    }
    
    public static boolean checkCollision(Geometry main, Geometry other) {
        // The clone keeps the wall's own bound untouched. Moving its centre to the local
        // translation places it in world space only when the wall has no parent transform,
        // rotation or scale, as with crates attached straight to the root.
        BoundingVolume bvOther = other.getModelBound().clone();
        bvOther.setCenter(other.getLocalTranslation().clone());
        CollisionResults results = new CollisionResults();
        main.collideWith(bvOther, results);
        // True when at least one contact between the geometry and the volume was recorded.
        return (results.size() > 0);
    }
}
