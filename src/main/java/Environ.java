/*
 * Builds a small 3D scene and lets the keyboard drive a cyan sphere through it with a camera
 * riding behind it. simpleInitApp creates the player node, lights, camera rig, key mappings,
 * scenery and four textured walls. onAction only records which keys are held in boolean flags.
 * simpleUpdate reads those flags each frame to move and turn the player, then undoes that frame's
 * move if the sphere overlaps any wall. The walls come from Helper.makeBigCrate, and the overlap
 * test is Helper.checkCollision.
 */
import com.jme3.app.SimpleApplication;
import com.jme3.bounding.BoundingSphere;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.PointLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.CameraNode;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.CameraControl;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Sphere;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture.WrapMode;

import java.util.ArrayList;

public class Environ extends SimpleApplication implements ActionListener{
 
    public static void main(String[] args) {
        Environ app = new Environ();
        app.start();
    }
    /**
     * Movement flags, written by onAction and read every frame by simpleUpdate; all start false,
     * so the player stays still until a key is pressed.
     */
    private boolean moveForward = false;
    private boolean moveBackward = false;
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean turnLeft = false;
    private boolean turnRight = false;
    private boolean lookUp = false;
    private boolean lookDown = false;
    /**
     * Parent of both the sphere and the camera node, so moving or turning it carries the view
     * along with the player.
     */
    private Node playerNode;
    private Geometry playerGeometry;
    private CameraNode camNode;
    /**
     * Only the four crates added in simpleInitApp are tested for collision each frame; the other
     * scenery can be walked through.
     */
    private ArrayList<Geometry> wallList = new ArrayList<Geometry>();

    private Geometry starfy;

    @Override
    public void simpleInitApp() {
        
        playerNode = new Node("player");

        Sphere playerS = new Sphere(32, 32, 1f);
        playerGeometry = new Geometry("player", playerS);
        
        Material playerM = new Material(assetManager,"Common/MatDefs/Light/Lighting.j3md");
        playerM.setColor("Diffuse", ColorRGBA.Cyan);
        playerM.setBoolean("UseMaterialColors",true);
        playerGeometry.setMaterial(playerM);

        // The bound is computed from the radius-1 mesh and is the shape checkCollision tests
        // against each wall.
        playerGeometry.setModelBound(new BoundingSphere());
        playerGeometry.updateModelBound();

        playerNode.attachChild(playerGeometry);
        rootNode.attachChild(playerNode);
        
        PointLight sun = new PointLight();
        
        sun.setPosition(new Vector3f(1f, 10f, 10f));
        sun.setColor(ColorRGBA.White);
        rootNode.addLight(sun);

        AmbientLight shade = new AmbientLight();
        shade.setColor(ColorRGBA.White.mult(0.8f));
        rootNode.addLight(shade);
        
        // 45-degree vertical field of view with the aspect ratio taken from the window; the 0.01
        // near plane keeps nearby geometry from being clipped.
        cam.setFrustumPerspective(45f, (float) cam.getWidth() / cam.getHeight(), 0.01f, 1000f);
        cam.update();
        
        camNode = new CameraNode("CamNode", cam);
        // SpatialToCamera copies the node's world transform onto the camera each frame; the offset
        // (0,2,-2) puts it 2 up and 2 behind along the player's -Z, looking along +Z, the same
        // axis moveForward uses.
        camNode.setControlDir(CameraControl.ControlDirection.SpatialToCamera);
        camNode.setLocalTranslation(new Vector3f(0, 2, -2));
        camNode.setEnabled(true);
        playerNode.attachChild(camNode);

        // The default fly camera is turned off so it does not also react to keys and move the view
        // apart from the player.
        flyCam.setEnabled(false);
        setDisplayStatView(false);
        
        inputManager.addMapping("moveForward", new KeyTrigger(KeyInput.KEY_W));
        inputManager.addMapping("moveBackward", new KeyTrigger(KeyInput.KEY_S));
        inputManager.addMapping("moveLeft", new KeyTrigger(KeyInput.KEY_A));
        inputManager.addMapping("moveRight", new KeyTrigger(KeyInput.KEY_D));
        inputManager.addMapping("turnLeft", new KeyTrigger(KeyInput.KEY_LEFT));
        inputManager.addMapping("turnRight", new KeyTrigger(KeyInput.KEY_RIGHT));
        inputManager.addMapping("lookUp", new KeyTrigger(KeyInput.KEY_UP));
        inputManager.addMapping("lookDown", new KeyTrigger(KeyInput.KEY_DOWN));
        
        // Each mapping name registered here reaches onAction on both press and release.
        inputManager.addListener(this, "moveForward", "moveBackward", "moveLeft", "moveRight",
                "turnLeft", "turnRight", "lookUp", "lookDown");
       
        //CELESTIAL WORLD
        Spatial  skyModel = assetManager.loadModel("models/sky.obj");
        // The cast requires the loaded model to be a single Geometry, otherwise a
        // ClassCastException is thrown; the snowman and flower casts below require a Node in the
        // same way.
        Geometry sky      = (Geometry) skyModel;
        rootNode.attachChild(sky);
        sky.setLocalScale(7f);
        Vector3f skyPosition = new Vector3f(0,3,0);
        sky.setLocalTranslation(skyPosition);
        
        //TREE
        Spatial  treeModel = assetManager.loadModel("models/tree/tree.obj");
        Geometry tree      = (Geometry) treeModel;
        rootNode.attachChild(tree);
        Vector3f treePosition = new Vector3f(7,0,7);
        tree.setLocalTranslation(treePosition);
        
        //FLOOR
        Box floorBox = new Box(100f, 0.1f, 100f);
        Geometry floor = new Geometry("floor", floorBox);
        Material floorMaterial = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
        Texture floorTexture = assetManager.loadTexture("images/grass.png");
        // Repeat wrap plus texture coordinates scaled by 100 tiles the grass 100 times along each
        // axis instead of stretching one image.
        floorTexture.setWrap(WrapMode.Repeat);
        Vector2f repeatData = new Vector2f(100,100);
        floorBox.scaleTextureCoordinates(repeatData);
        floorMaterial.setTexture("ColorMap", floorTexture);
        floor.setMaterial(floorMaterial);
        Vector3f floorOffset = new Vector3f(0, -0.10f, 0);
        floor.setLocalTranslation(floorOffset);
        rootNode.attachChild(floor);
        
        //WALL        
        Material wallM = new Material(assetManager,"Common/MatDefs/Misc/Unshaded.j3md");
        Texture wallT = assetManager.loadTexture("images/bush.jpg");
        wallT.setWrap(WrapMode.Repeat);
        wallM.setTexture("ColorMap", wallT);
        Geometry wall;
        
        // Arguments are the corner and then the size: (0,0,0) with 20x2x1 covers x 0..20, y 0..2,
        // z 0..1, and the four walls together enclose x 0..21, z 0..20.
        wall = Helper.makeBigCrate(wallM,0,0,0,20,2,1);
        wallList.add(wall);
        rootNode.attachChild(wall);
        
        wall = Helper.makeBigCrate(wallM,20,0,0,1,2,20);
        wallList.add(wall);
        rootNode.attachChild(wall);
        
        wall = Helper.makeBigCrate(wallM,0,0,19,20,2,1);
        wallList.add(wall);
        rootNode.attachChild(wall);
        
        wall = Helper.makeBigCrate(wallM,0,0,0,1,2,20);
        wallList.add(wall);
        rootNode.attachChild(wall);
        
        //snowman
        Spatial  snowmanModel = assetManager.loadModel("models/Snowman/m.obj");
        Node     snowman      = (Node) snowmanModel;
        rootNode.attachChild(snowman);
        Vector3f snowmanPosition = new Vector3f(7,0,-50);
        snowman.setLocalTranslation(snowmanPosition);
        
        //Flor
        Spatial  flowerModel = assetManager.loadModel("models/hana/le.obj");
        Node     flower      = (Node) flowerModel;
        rootNode.attachChild(flower);
        flower.setLocalTranslation(4,1,4);
        flower.setLocalScale(1f);
        
        // The player starts at (-5,0,5), outside the walled square; the 90-degree yaw turns its
        // forward +Z toward +X, facing the walls.
        Vector3f playerPosition = new Vector3f(-5, 0, 5);
        playerNode.move(playerPosition);
        Quaternion playerRotation = new Quaternion();
        playerRotation.fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y);
        playerNode.rotate(playerRotation);
    }
    
    
    @Override
    public void onAction(String binding, boolean isPressed, float tpf) {
        if (binding.equals("moveForward")) {
            moveForward = isPressed;
        } else if (binding.equals("moveBackward")) {
            moveBackward = isPressed;
        } else if (binding.equals("moveLeft")) {
            moveLeft = isPressed;
        } else if (binding.equals("moveRight")) {
            moveRight = isPressed;
        } else if (binding.equals("turnLeft")) {
            turnLeft = isPressed;
        } else if (binding.equals("turnRight")) {
            turnRight = isPressed;
        } else if (binding.equals("lookUp")) {
            lookUp = isPressed;
        } else if (binding.equals("lookDown")) {
            lookDown = isPressed;
        }
    }
    
    @Override
    public void simpleUpdate(float tpf) {
        // Snapshot taken before any movement; the clones keep the pre-move values for the wall
        // check below to restore.
        Vector3f previousTranslation = playerNode.getLocalTranslation().clone();
        Quaternion previousRotation = playerNode.getLocalRotation().clone();
        
        // 3 units per second, scaled by frame time: at tpf 0.02 a held key moves 0.06, and
        // opposite keys held together cancel.
        float speed = 3f;
        float dist = speed * tpf;
        // Both axes are taken once from the current orientation, so every translation this frame
        // uses the heading from before this frame's turn.
        Vector3f leftVec = playerNode.getWorldRotation().mult(Vector3f.UNIT_X);
        Vector3f forwardVec = playerNode.getWorldRotation().mult(Vector3f.UNIT_Z);
        
        if (moveForward) {
            playerNode.move(forwardVec.mult(dist));
        }
        if (moveBackward) {
            playerNode.move(forwardVec.mult(dist).negate());
        }
        if (moveLeft) {
            playerNode.move(leftVec.mult(dist));
        }
        if (moveRight) {
            playerNode.move(leftVec.mult(dist).negate());
        }
        
        // 45 degrees per second; the one quaternion is reused because fromAngleAxis overwrites it
        // before each rotate. Turning yaws the whole player node around Y, while looking pitches
        // only the camera node around its X.
        float turnAngle = FastMath.QUARTER_PI * tpf;
        Quaternion rotation = new Quaternion();
        if (turnLeft) {
            playerNode.rotate(rotation.fromAngleAxis(turnAngle, Vector3f.UNIT_Y));
        }
        if (turnRight) {
            playerNode.rotate(rotation.fromAngleAxis(-turnAngle, Vector3f.UNIT_Y));
        }
        if (lookUp) {
            camNode.rotate(rotation.fromAngleAxis(-turnAngle, Vector3f.UNIT_X));
        }
        if (lookDown) {
            camNode.rotate(rotation.fromAngleAxis(turnAngle, Vector3f.UNIT_X));
        }
        
        // undo this frame's movement if the player runs into a wall
        for (Geometry wall : wallList) {
            // The first overlapping wall restores the snapshot and stops the loop; only the player
            // node is restored, so any camera pitch applied this frame stays.
            boolean hit = Helper.checkCollision(playerGeometry, wall);
            if (hit) {
                playerNode.setLocalTranslation(previousTranslation);
                playerNode.setLocalRotation(previousRotation);
                break;
            }
        }
        
    }
}
