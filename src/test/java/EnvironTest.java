/*
 * Launches the real Environ game headless once for the class and caches the player node, its
 * camera node and the player's starting transform, which a reset restores before each test. Tests
 * drive input by calling onAction and simpleUpdate directly rather than through real key events,
 * always inside tasks queued onto the game thread. Each hold presses a binding, steps a fixed
 * number of 0.1 s frames and then releases it, so movement depends on the frame count and not on
 * wall-clock time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the real game headless, as main does, and plays it on its own thread with a fixed tpf.
 */
public class EnvironTest {
    private static final float TPF = 0.1f;
    private static final float EPS = 1e-3f;
    private static Environ app;
    private static Node player;
    private static Node camNode;
    private static Vector3f startTranslation;
    private static Quaternion startRotation;

    @BeforeClass
    public static void startGame() throws Exception {
        app = new Environ();
        AppSettings settings = new AppSettings(true);
        settings.setFrameRate(60);
        app.setSettings(settings);
        app.setShowSettings(false);
        // Passing true makes start wait until the context exists, so the enqueue calls that follow
        // have a running update loop to serve them.
        app.start(JmeContext.Type.Headless, true);
        onGameThread(() -> {
            player = (Node) app.getRootNode().getChild("player");
            camNode = (Node) player.getChild("CamNode");
            // The clones matter because the getters return the node's live objects, which would
            // change as the player moves and make the reset a no-op.
            startTranslation = player.getLocalTranslation().clone();
            startRotation = player.getLocalRotation().clone();
        });
    }

    @AfterClass
    public static void stopGame() {
        app.stop();
    }

    @Before
    public void backToStart() throws Exception {
        onGameThread(() -> {
            player.setLocalTranslation(startTranslation);
            player.setLocalRotation(startRotation);
            // Only the camera node is pitched by looking, so resetting it to identity undoes any
            // earlier lookUp.
            camNode.setLocalRotation(new Quaternion());
        });
    }

    /**
     * The future's get blocks the test until the task has run, rethrows a failure inside the task,
     * and gives up with a TimeoutException after 10 seconds.
     */
    private static void onGameThread(Runnable task) throws Exception {
        app.enqueue(() -> {
            task.run();
            return true;
        }).get(10, TimeUnit.SECONDS);
    }

    /** Holds the binding for the given number of frames, then lets go. */
    private static void hold(String binding, int frames) throws Exception {
        onGameThread(() -> {
            // Pressing, stepping and releasing inside one game-thread task keeps any real frames
            // from running while the binding is held.
            app.onAction(binding, true, TPF);
            for (int i = 0; i < frames; i++) {
                app.simpleUpdate(TPF);
            }
            app.onAction(binding, false, TPF);
        });
    }

    private static Spatial childAt(float x, float y, float z) {
        // Only direct children of the root are searched, matched by local translation within EPS;
        // a miss fails the test.
        for (Spatial child : app.getRootNode().getChildren()) {
            if (child.getLocalTranslation().distance(new Vector3f(x, y, z)) < EPS) {
                return child;
            }
        }
        throw new AssertionError("nothing at " + x + "," + y + "," + z);
    }

    private static void assertVector(Vector3f expected, Vector3f actual) {
        assertTrue(expected + " != " + actual, expected.distance(actual) < EPS);
    }

    @Test
    public void startBuildsTheScene() {
        Spatial sky = childAt(0, 3, 0);
        assertTrue(sky instanceof Geometry);
        assertEquals(7f, sky.getLocalScale().x, EPS);
        assertTrue(childAt(7, 0, 7) instanceof Geometry);
        assertTrue(childAt(7, 0, -50) instanceof Node);
        assertTrue(childAt(4, 1, 4) instanceof Node);
        assertTrue(app.getRootNode().getChild("floor") instanceof Geometry);
        int walls = 0;
        for (Spatial child : app.getRootNode().getChildren()) {
            if ("Crate".equals(child.getName())) {
                walls++;
                // Every wall stands on the floor at y = 0 and is 2 high, so its centre is at y = 1.
                assertEquals(1f, child.getLocalTranslation().y, EPS);
            }
        }
        assertEquals(4, walls);
        assertVector(new Vector3f(-5, 0, 5), startTranslation);
        // The start rotation is a quarter turn that maps the player's local +Z onto world +X.
        assertVector(Vector3f.UNIT_X, startRotation.mult(Vector3f.UNIT_Z));
        assertVector(new Vector3f(0, 2, -2), camNode.getLocalTranslation());
    }

    @Test
    public void walkMovesThreeUnitsASecond() throws Exception {
        // Five frames of 0.1 s is 0.5 s, and at 3 units a second that moves 1.5 along +X, from x =
        // -5 to x = -3.5.
        hold("moveForward", 5);
        assertVector(new Vector3f(-3.5f, 0, 5), player.getLocalTranslation());
        // A walks along the player's local +X, which faces world -Z after the start's quarter turn.
        hold("moveLeft", 5);
        assertVector(new Vector3f(-3.5f, 0, 3.5f), player.getLocalTranslation());
    }

    @Test
    public void turnIsFortyFiveDegreesASecond() throws Exception {
        // Ten frames is one second, so the facing turns 45 degrees from +X toward -Z, giving
        // (√0.5, 0, -√0.5).
        hold("turnLeft", 10);
        float half = FastMath.sqrt(0.5f);
        assertVector(new Vector3f(half, 0, -half), player.getLocalRotation().mult(Vector3f.UNIT_Z));
    }

    @Test
    public void lookPitchesOnlyTheCamera() throws Exception {
        // One second pitches the camera 45 degrees, tipping its +Z up to (0, √0.5, √0.5).
        hold("lookUp", 10);
        float half = FastMath.sqrt(0.5f);
        assertVector(new Vector3f(0, half, half), camNode.getLocalRotation().mult(Vector3f.UNIT_Z));
        assertTrue(startRotation.equals(player.getLocalRotation()));
    }

    @Test
    public void wallsBlockAndUnknownBindingsAreIgnored() throws Exception {
        hold("jump", 5);
        assertVector(startTranslation, player.getLocalTranslation());
        // Forty frames would allow 12 units at 0.3 a frame, far more than the 5 to the wall.
        hold("moveForward", 40);
        float x = player.getLocalTranslation().x;
        // The sphere of radius 1 never reaches the west wall at x = 0; the last step, 0.3, is undone.
        assertTrue("x = " + x, x <= -1 && x > -1.3f);
        assertTrue(startRotation.equals(player.getLocalRotation()));
    }
}
