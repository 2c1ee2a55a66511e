/*
 * Renders a landscape wallpaper scene of flowers, grass, drifting particles and a far background
 * image with OpenGL ES, on top of the LandscapeEngine base class. Textures are loaded per sprite
 * class into drawables by init, loadFlowers and loadBackground. The planting methods then fill the
 * shared sprites list with sprites at negative z depths. Each frame, draw reloads models whose
 * setting changed, computes horizon, ground and tint in initFlowerDraw, and then draws the ground
 * and every sprite; tick animates sway, particles and the double-tap travel, then sorts sprites.
 * Code that changes or walks the sprites list holds the engine's monitor, and plants scrolled off
 * one side are moved to the far end of their row.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Settings;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class FlowerEngine extends LandscapeEngine {
	
	public Helper helper;
	/**
	 * Starts at -1, so draw's comparison with fs.flowerModels calls loadFlowers on the first frame
	 * unless the setting is also -1.
	 */
	public int flowerModels = -1;
	public int backgroundModel = -1;
	public float startZ = 4; // distance of the foreground
	/**
	 * Set each frame in initFlowerDraw by mapping the fs.groundLevel percentage onto
	 * minGroundLevel..maxGroundLevel; for example, 50 gives 0.5 * 0.3 - 0.3 = -0.15.
	 */
	public float groundLevel;
	public float maxGroundLevel = 0.0f;
	public float minGroundLevel = -0.3f;
	public float maxHorizonLevel = 0.5f;
	public float plantXDistance; // x distance between plants
	public float grassXDistance; // x distance between grass
	public float plantMaxDistance; // depth of the plant field (starts at startZ)
	public float plantFarY; // y position for the planting
	public boolean travelling; // if the growing travells towards the front
	public boolean travellingStopping; // if the growing travells is almost finished
	public long travelStartTime = 0; // travel start timer
	public float lastOffsetX;
	public float particleSize;
	
	/**
	 * This field and the three below cache the settings they were last built from; initSprites and
	 * applySettings compare them with fs to decide whether to replant or resize.
	 */
	public int particleCount;
	public int flowerCount;
	public int flowerRowCount;
	public int flowerSize;
	public int flowerColor;
	public boolean randomFlowerOrder;	
	/**
	 * Captured in loadSettings before the base class reloads fs, so applySettings can tell whether
	 * maxDistance changed.
	 */
	public int oldMaxDistance;
	
	public Image[] imgParticles;
	public Image imgBackground;
	
	public boolean drawGround = true;
	public boolean flowerFillScreen = true;
	public boolean enableFlowerDraw = true;
	public boolean horizonFarthestFlower = true;	
	/**
	 * plantFlowers does nothing until loadFlowers has registered the flower planes and set this
	 * flag.
	 */
	public boolean flowersInitialized;
	
	public Plane ground;
	/**
	 * Deepest flower, kept by plantFlowers; initFlowerDraw derives horizonLevel from it.
	 */
	public Flower farthestFlower;
	public FlowerSettings fs;

	public void registerHelper(Helper helper) {
		this.helper = helper;
	}
		
	@Override
	public void start(Context context) {
		super.start(context);		
		farZ = 1000;
		setSettings(new FlowerSettings(context));
	}
	
	@Override
	public void setSettings(Settings settings) {
		super.setSettings(settings);
		// The cast requires every Settings passed in to be a FlowerSettings; any other type throws
		// ClassCastException.
		fs = (FlowerSettings) this.settings;		
	}
	
	@Override
	public void init(GL10 gl) {

		// Guarded so that textures and the ground plane are built once; initialized is only set at
		// the end of this block.
		if (initialized == false) {
			Log.d("flowers","init");
			
			super.init(gl);
			
			// Default particle scale, used when nothing has set particleSize before init.
			if (particleSize == 0) particleSize = 0.14f;

			Bitmap bmp;
			int i;
			if (imgParticles != null) {
				// Removes old Particle planes so the registered planes match imgParticles one for
				// one.
				drawables.clear(gl, Particle.class);
				for(i = 0; i < imgParticles.length; i++) {
					bmp = loadBitmap(imgParticles[i].resourceId,-2,imgParticles[i].config);
					drawables.add(Particle.class, new Plane(gl, bmp, particleSize * imgParticles[i].width , particleSize * imgParticles[i].height, 1, 1));
					bmp.recycle();
				}
			}
			
			// helper must have been set through registerHelper before init, or this call throws
			// NullPointerException.
			Image[] imgGrassPlanes = helper.getGrassImages();
			if (imgGrassPlanes.length > 0) {
				drawables.clear(gl, Grass.class);
				for(i = 0; i < imgGrassPlanes.length; i++) {
					bmp = loadBitmap(imgGrassPlanes[i].resourceId,-2,imgGrassPlanes[i].config);
					drawables.add(Grass.class, new Plane(gl, bmp, imgGrassPlanes[i].width, imgGrassPlanes[i].height, 1, 1));
					bmp.recycle();
				}
			}
			
			bmp = loadBitmap(R.drawable.ground, -2);
			ground = new Plane(gl, bmp, 10.0f, 10.0f, 1, 1);
			bmp.recycle();
			
			birdsMaxY = 1.0f;
			birdsMinY = 0.5f;
			birdsNearZ = 15.0f;
			birdsFarZ=50.0f;
			
			initialized = true;
			
			// Overwrites whatever sway level was loaded, on the first init only.
			fs.swayLevel = 80;
		}
	}
	
	public void initSprites(){
		Log.d("flowers","init sprites");
		if(initialized == true){
			// Replants only when one of the three counts differs from the cached copy, so repeated
			// calls with unchanged settings do nothing.
			if(particleCount != fs.particleCount || flowerCount != fs.flowerCount || flowerRowCount != fs.flowerRowCount){
				synchronized(this){
					try{						
						// Offsets are zeroed so that the new rows are laid out around x = 0; any
						// exception is printed and swallowed, which can leave only part of the
						// sprites replanted.
						offsetX = 0;
						offsetY = 0;
						realOffsetX = 0;
						flowerCount = fs.flowerCount;
						flowerRowCount = fs.flowerRowCount;
						particleCount = fs.particleCount;
		
						plantGrass();
						plantFlowers();
						emitParticles();
						
						initBackground();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
		
	public void plantFlowers(){
		if(flowersInitialized){
			Log.d("flowers","plant flowers");
			synchronized(this){

				removeSprites(Flower.class);
				
				int x=0,y=0,w,h;
				// The grid is gridSize by gridSize with the square root truncated, so 50 flowers give
				// a 7 by 7 grid of 49.
				int gridSize = (int)Math.sqrt(fs.flowerCount);
				w = gridSize;
				h = gridSize;
	
				// Grid spacing factor; for example, 50 flowers give w = 7, and with aspect 1.5 the
				// result is 1/7 * 1.5 * 0.83 * 1.8 ≈ 0.32.
				plantXDistance = (float)(1/(float)w * aspect*0.415 *2 * 1.80f);
				plantMaxDistance = getMaxDistance(); 
				randomFlowerOrder = fs.randomFlowerOrder;
				Flower f;
				float distance,dist;
				
				Log.d("flowers", "planting...");
				
				// Random mode: each flower gets a depth between |startZ| and |startZ| +
				// plantMaxDistance and an x spread that widens with depth.
				if (fs.randomFlowerOrder) {
					for(int i=0;i<fs.flowerCount;i++){
						f = new Flower(this);
						f.generateRandomPlane();
						f.z = -(rand.nextFloat()*plantMaxDistance + Math.abs(startZ));
						if (i == 0) f.z = -Math.abs(startZ) - 0.001f; // move the first plant in front of the screen
						// The x spread is depth * aspect * 0.83 plus the plane width, centred on
						// realOffsetX; at z = -5 with aspect 1.5 that is about 6.2 plus the width.
						f.x = realOffsetX + (rand.nextFloat()-0.5f)*(-f.z * aspect * 0.415f * 2 + f.plane.width);
						f.y = getY(0.09f,f.z,f.plane.height);
						f.swayOffset = rand.nextInt(1000);
						f.swaySpeed = rand.nextFloat()*0.02f + 0.005f;
						f.active = true;
						sprites.add(f);			
					}
				} 
				else {
					
					if (flowerFillScreen) {
						
						// fill the screen with plants
						
						int flowerCount = 0;
						// The local flowerCount only feeds the log line and hides the field of the
						// same name.
						int wz=fs.flowerRowCount;
						Log.d("flowers","plant max distance: " + plantMaxDistance);
						distance = 0;
						// Row j is pushed back by j * distanceAdd on top of the earlier rows, so
						// the gaps grow with depth: rows sit at 0, d, 3d, 6d, and the last row is
						// near plantMaxDistance.
						float distanceAdd = findDistance(wz);
						// In fill mode neighbours are spaced at 0.8 of their own plane width, so
						// they overlap; this replaces the grid value computed above.
						plantXDistance = 0.8f;
						
						for (int j=0; j < wz; j++) {
							y=j;
							distance += y*distanceAdd;
							x = 0;
							// Runs at least once per row and keeps stepping x upward until
							// isVisible rejects the newest flower, so each row ends with one
							// flower past the visible range.
							do {
								f = new Flower(this);
								f.z = -(Math.abs(startZ) + distance); 
								f.generateRandomPlane();
								f.x = realOffsetX + (getX(0,f.z,f.plane)-f.plane.width*0.5f)+x*f.plane.width*plantXDistance;
								f.row = y;
								f.swayOffset = rand.nextInt(1000);
								f.swaySpeed = rand.nextFloat()*0.02f + 0.005f;
								f.active = true;
								x++;								
								sprites.add(f);
								flowerCount++;
							} while(isVisible(f));
						}
						Log.d("flowers","total flower count: " + flowerCount);
					}
					else {
						
						// create rows and columns of plants
						
						distance = 0;
						// Grid mode: distance grows after every flower by (y * 2 / w) * dist, so
						// row 0 stays at startZ and later rows are staggered within the row. For
						// example, w = 2 and plantMaxDistance 4 give row 1 depths of startZ + 0
						// and startZ + 2.
						dist = plantMaxDistance/w;					
						for(int i=0;i<w*h;i++){
							f = new Flower(this);
							f.z = -(Math.abs(startZ) + distance);
							distance += (y*2f/w) * dist;
							f.generateRandomPlane();
							// The x position scales with the negative z, so columns fan out with
							// depth; column 0 gets (0 - w/2) * z, which is positive.
							f.x = plantXDistance * (x-w/2f) * f.z;
							f.row = y;						
							f.swayOffset = rand.nextInt(1000);
							f.swaySpeed = rand.nextFloat()*0.02f + 0.005f;
							f.active = true;
							sprites.add(f);
							x++;
							if(x >= w){
								y++;
								x=0;
							}
						}
						
					}
				}
				
				// Kept for initFlowerDraw, which places the horizon at this flower's base.
				farthestFlower = getFarthest();
			}		
		}
	}
	
	public void plantGrass() {
		
		Grass g;
		
		// When showGrass is off, existing Grass sprites are left in the list untouched.
		if(fs.showGrass) {
						
			removeSprites(Grass.class);
			
			if(fs.grassRowCount > 0) {
				
				int wz=fs.grassRowCount;
				int y=0, x=0;
				float distance = 0;
				// findDistance reads plantMaxDistance, which plantGrass does not set itself; the
				// callers shown run plantGrass before plantFlowers, so grass uses the value from
				// the previous planting.
				float distanceAdd = findDistance(wz);
				float randOffsetX = 0;
				int grassCount = 0;
				grassXDistance = 1;
				for(int j=0;j<wz;j++){
					y = j;
					distance += (y) * distanceAdd;
					x=0; 
					randOffsetX = 0;
					do{
						g = new Grass(this);
						g.z = -(Math.abs(startZ) + distance);
						g.generateRandomPlane();
						// One random shift of up to a plane width per row (randOffsetX is reset
						// for each row), so grass rows do not line up with each other.
						if (randOffsetX == 0) randOffsetX = rand.nextFloat() * g.plane.width;
						g.x = -randOffsetX + realOffsetX + (getX(0,g.z,g.plane)-g.plane.width*0.5f)+x*(g.plane.width*grassXDistance);
						g.row = y;
						g.swayOffset = rand.nextInt(1000);
						g.swaySpeed = rand.nextFloat()*0.02f + 0.005f;
						g.active = true;
						x++;								
						sprites.add(g);
						grassCount++;
					}while(x == 1 || isVisible(g));
				}
				Log.d("flowers","total grass count: " + grassCount);
			}
			else {
				g = new Grass(this);
				g.generateRandomPlane();
				g.z = -3.6f;
				g.x = 0;
				// The single grass plane is placed at a fixed spot; with plane height 1 this gives
				// 0.5 - 0.54 - 0.95 = -0.99.
				g.y = g.plane.height*0.5f + g.z * 0.15f - 0.95f;
				sprites.add(g);
			}
		}
	}
	
	/**
	 * Returns the flower with the most negative z (ties keep the earlier one), or null when no
	 * flowers are planted.
	 */
	public Flower getFarthest() {
		
		Flower farthest = null;
		
		for(Sprite x : sprites) {
			if(x instanceof Flower) {
				Flower f = (Flower)x;
				if (farthest == null) farthest = f;
				if (f.z < farthest.z) farthest = f;
			}
		}
		
		return farthest;
	}
	
	/**
	 * Tries step sizes 0.1, 0.2 … up to just under 5. Row sums equal dd * wz(wz - 1) / 2, and the
	 * step whose sum is closest to plantMaxDistance wins; for example, wz = 5 and plantMaxDistance
	 * 4 pick dd = 0.4. When wz ≤ 1 every sum is 0 and 0 is returned.
	 */
	public float findDistance(int wz) {
		float bestTotal = 0;
		float dbest=0,dt;
		for(float dd=0.1f;dd<5;dd+=0.1f) {
			dt=0;
			for(int i=0;i<wz;i++) {
				dt += i*dd;
			}
			
			if(Math.abs(dt - plantMaxDistance) < Math.abs(bestTotal - plantMaxDistance)) {
				bestTotal = dt;
				dbest = dd;
			}
		}
		return dbest;
	}
	
		
	public void emitParticles(){
		
		removeSprites(Particle.class);
		
		// Particles are only emitted when init registered at least one Particle texture.
		if(drawables.getModelCount(Particle.class) > 0){
			for(int i=0;i<fs.particleCount;i++){
				Particle p = new Particle(this);
				randomSeed(p);
				sprites.add(p);
			}
		}
		
	}
	
	public void initBackground(){
		if(imgBackground != null){
			
			removeSprites(Background.class);
			
			Background g = new Background(this);
			g.generateRandomPlane();
			// This depth is provisional; drawFlowers recomputes the background z every frame.
			g.z = -plantMaxDistance;
			g.x = 0;
			g.y = 0;
			customInitBackground(g);
			sprites.add(g);
		}
	}
	
	/**
	 * Empty hook that subclasses can override to adjust the background sprite before it is added.
	 */
	public void customInitBackground(Background g){
	}
	
	@Override
	public void setSize(GL10 gl, int width, int height){		
		Log.d("flowers","set size");
		farZ = 1000;
		super.setSize(gl, width, height);
		// On rotation the sky square is shrunk to 90% height and raised by the removed 10%, and
		// the rows are replanted because their visible extent depends on aspect.
		if(orientationChanged){
			square.setSize(square.width, square.height*0.9f);
			square.y = square.height*0.1f;
			plantGrass();
			plantFlowers();
		}
	}
	

	
	public void loadFlowers(GL10 gl) {
		// Kept false while the flower planes are being rebuilt, so plantFlowers cannot run against
		// a half-filled model set.
		flowersInitialized = false;
		drawables.clear(gl, Flower.class);
		Image[] imgFlowers = helper.getFlowerImages(fs.flowerModels);
		Bitmap bmp;
		for(int i=0;i<imgFlowers.length;i++){
			bmp = loadBitmap(imgFlowers[i].resourceId, -2, imgFlowers[i].config);
			// Flower planes start at 0.7 of the image size; setFlowerSize then scales them from
			// these original sizes.
			drawables.add(Flower.class, new Plane(gl, bmp, imgFlowers[i].resourceId , 0.7f*imgFlowers[i].width , 0.7f*imgFlowers[i].height, 1, 1));			
			bmp.recycle();
		}
		flowersInitialized = true;
		// setFlowerSize already replants when any row count is positive, so the plant calls below
		// can lay out the rows a second time.
		setFlowerSize();
		plantGrass();
		plantFlowers();
		// Stored last, so draw stops calling loadFlowers only after this load has finished.
		flowerModels = fs.flowerModels;
	}
	
	public void loadBackground(GL10 gl) {
		drawables.clear(gl, Background.class);
		imgBackground = helper.getBackgroundImage(fs.backgroundModel);
		if(imgBackground != null) {
			Bitmap bmp = loadBitmap(imgBackground.resourceId, -2,Bitmap.Config.ARGB_4444);
			drawables.add(Background.class, new Plane(gl, bmp, 100f*imgBackground.width , 100f*imgBackground.height, 1, 1));
			bmp.recycle();
			backgroundModel = fs.backgroundModel;
			initBackground();
		}
		else {
			// With no image for this model the background is switched off, which stops draw from
			// retrying the load every frame.
			fs.showBackground = false;
		}
	}
	
	
	@Override
	public void tick(){
		
		// Recorded before super.tick so particle handling can compare it with realOffsetX and find
		// this frame's scroll.
		lastOffsetX = realOffsetX;
		
		super.tick();
		
		Particle p;
		Flower f;
		
		
		if(sprites != null){
			
			synchronized(this){
				if(travelling){
					// Five seconds after a double tap, the nearest flower beyond startZ is marked
					// once as the front plant that will end the travel.
					if(SystemClock.uptimeMillis()-travelStartTime > 5000 && !travellingStopping){
						setFrontFlower();
						travellingStopping = true;
					}
				}
				
				for (Sprite x : sprites){		
					if(x != null){
						
						x.tick();
						
						if(x.fadeStep != 0){
							x.fade();
						}					
		
						if(x instanceof Flower){
							f = (Flower)x;
							// Sway period is 2π / swaySpeed counter units; speeds of 0.005 to
							// 0.025 give about 1257 down to 251.
							f.sway = (float)Math.sin((counter+f.swayOffset)*f.swaySpeed);
							
							if(travelling){
								// While travelling, every flower moves 0.1 toward the camera per
								// tick.
								f.z += 0.1f;
								
								// The travel ends when the marked flower reaches startZ; it is
								// pinned there, and flowers that have passed it are sent back.
								if(f.frontPlant && Math.abs(f.z) <= Math.abs(startZ)){
									f.z = -Math.abs(startZ);
									travelling = false;
									travellingStopping = false;
									removeCloseFlowers();
									f.frontPlant = false;
								}
								else if(Math.abs(f.z) >= Math.abs(startZ) && isVisible(f)){
									
								}
								else{
									// Flowers that passed the front or left the view are recycled
									// to the back of the field at a random x and fade in by 0.1
									// per fade step.
									f.z = -(Math.abs(startZ)+Math.abs(plantMaxDistance));
									f.x = realOffsetX + (rand.nextFloat() - 0.5f)*f.z*aspect*0.415f*2;
									f.fade = 0;
									f.fadeStep = 0.1f;
								}
								
							}
						}
									
						
						if(x instanceof Particle){
							p = (Particle)x;
							// Particle velocity components and sway speed are scaled by the
							// cloudSpeed percentage; the base directions are added unscaled.
							p.sway = (float)Math.sin((counter+p.swayOffset)*(p.swaySpeed*(fs.cloudSpeed/100f)));
							p.x += p.xBaseDir + p.xDir*(fs.cloudSpeed/100f);
							p.y += p.yBaseDir + p.yDir*(fs.cloudSpeed/100f);
							p.z += p.zBaseDir + p.zDir*(fs.cloudSpeed/100f);
							
							// check if the particle is still visible on screen
							// we have moved the screen, move the particle x the same value to avoid flashing
							if(p.z < -3 && isVisible(p.x,p.y,p.z,0,0,lastOffsetX,0) && isVisible(p.x,p.y,p.z,0,0) == false){								
								p.x-=Math.abs(realOffsetX - lastOffsetX)/(realOffsetX - lastOffsetX)*(p.z*aspect);
							}else{				
							
								// z == 0 is just before the screen
								while(p.z >= 0 || p.y < p.z*0.15f - 2.43f || p.x-realOffsetX <  p.z*aspect*0.5f || p.x-realOffsetX > -p.z*aspect*0.5f || p.y > -p.z*0.40f){
									newSeed(p);
									p.z = -35;
								}
								
							}
											
						}
						
										
					}		
				}
			}
			
			// reorder elements based on the z distance
			synchronized(this){
				try{
					Collections.sort(sprites);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			
		}
	}
	
	/**
	 * Picks the flower with the smallest |z| that is still beyond |startZ|; if none qualifies, no
	 * front plant is marked.
	 */
	public void setFrontFlower(){
		Flower front = null;
		for(Sprite x : sprites){
			if(x instanceof Flower){
				Flower f = (Flower)x;
				if(Math.abs(f.z) > Math.abs(startZ)){
					if(front==null){
						front=f;
					}
					else if(Math.abs(f.z) < Math.abs(front.z)){
						front=f;
					}
				}
			}
		}
		
		if(front != null){
			front.frontPlant=true;
		}
	}
	
	
	public void removeCloseFlowers(){
		for(Sprite x : sprites){
			if(x instanceof Flower && !((Flower)x).frontPlant){
				if(Math.abs(x.z) < Math.abs(startZ)){
					// Flowers in front of startZ are sent to between half and all of
					// plantMaxDistance behind startZ and fade back in by 0.05 per fade step.
					x.z = -((rand.nextFloat()*0.5F+0.5F)*Math.abs(plantMaxDistance)+Math.abs(startZ));
					x.fade = 0;
					x.fadeStep = 0.05f;
				}
			}
		}
	}
	
	
	public void newSeed(Particle s){
		s.generateRandomPlane();
		// Depth is drawn in (-23, -3]; x spreads ±2.5 * |z| around realOffsetX, and y lies between
		// -0.5 * |z| and 0.
		s.z = rand.nextFloat()*-20-3f; 
		s.x = realOffsetX+(rand.nextFloat()-0.5f)*-s.z*5;
		s.y = rand.nextFloat()*-s.z*(-0.5f);
		s.swayOffset = rand.nextInt(100);
		s.swaySpeed = rand.nextFloat()*0.2f + 0.05f;
		s.xBaseDir = 0;
		s.yBaseDir = 0;
		s.zBaseDir = 0.12f;
		
		s.xDir =  rand.nextFloat()*0.1f - 0.05f;
		s.yDir =  rand.nextFloat()*0.08f + 0.04f;
		// This replaces the random yDir drawn just above, so every particle rises at a constant
		// 0.04 before cloud scaling.
		s.yDir = 0.04f;
		s.zDir = rand.nextFloat()*0.3f + 0.19f;
	}
	
	/**
	 * Used for the first emission: x is recentred on 0 with a spread of ±|z|/2, and y is placed
	 * above 0, up to |z|.
	 */
	public void randomSeed(Particle s){
		newSeed(s);
		s.x = (rand.nextFloat()-0.5f)*-s.z;
		s.y = rand.nextFloat()*-s.z;
	}
	
	@Override
	public void draw(GL10 gl) {
		
		benchmark = true;
		maxBenchmarks = 100;
		
		// Model reloads happen on the GL thread here, whenever the cached model ids differ from
		// the settings.
		if(flowerModels != fs.flowerModels){
			loadFlowers(gl);
		}
		
		if(fs.showBackground){
			if(fs.backgroundModel != backgroundModel){
				loadBackground(gl);
			}		
		}
		
		// Horizon, ground level and tint must be computed before drawing, because the ground,
		// plant and background positions all read them.
		initFlowerDraw();
		
		super.draw(gl);
		
		if(enableFlowerDraw){
			if(drawGround){
				drawGround(gl);
			}
			
			drawFlowers(gl);
		}
									
	}	
		
	
	
	public void drawFlowers(GL10 gl) {
		
		
		if (sprites != null) {
			synchronized (this) {
				for (Sprite x : sprites) {
					if (x != null && x.active) {
						
						// Each sprite starts from an identity modelview, so the transforms applied
						// to one sprite never reach the next.
						gl.glLoadIdentity();
						
						if (x instanceof Flower) {
							
							Flower f = (Flower)x;
							
							// The translation puts the plant's base at ground height; the
							// rotations then swing about that base, and the later upward shift of
							// half the height restores the centre.
							gl.glTranslatef(x.x - realOffsetX,getFlowerY(f)-x.plane.height*0.5f,f.z);
							
							if(width > height){
								// Landscape uses half the portrait angles; for example, sway 1 at
								// swayLevel 80 gives 40° and 20° here, and 80° and 40° in
								// portrait.
								gl.glRotatef(f.sway * 50 * (fs.swayLevel/100f),1,0,0);						
								gl.glRotatef(f.sway * 25 * (fs.swayLevel/100f),0,0,1);
							} else {
								gl.glRotatef(f.sway * 100 * (fs.swayLevel/100f),1,0,0);						
								gl.glRotatef(f.sway * 50 * (fs.swayLevel/100f),0,0,1);
							}							
							
							gl.glTranslatef(0, x.plane.height * 0.5f, 0);
														
							if(!fs.randomFlowerOrder){
								
								if(isVisible(x.x,x.y,x.z,x.plane.width,x.plane.height)){
									x.visible = true;
									x.plane.setColor(flowerColor);
									x.plane.alpha = x.fade;
									x.plane.draw(gl);
								}
								else if(flowerFillScreen){
									
									// Wraps rows: when realOffsetX is below offsetX, a flower off
									// screen on the low-x side moves one spacing past its row's
									// rightmost flower, and the opposite case mirrors this. Fill
									// mode spaces by plane width * plantXDistance, grid mode by
									// plantXDistance * |z|.
									if(realOffsetX < offsetX){
										if(f.x - realOffsetX < 0){
											Flower far = getMostRight(f.row);
											if(far != f){
												f.x = far.x + f.plane.width*plantXDistance;
											}
										}
									}
									else if(realOffsetX > offsetX){
										if(f.x - realOffsetX > 0){
											Flower far = getMostLeft(f.row);
											if(far != f){
												f.x = far.x - f.plane.width*plantXDistance;
											}
										}										
									}						
								}
								else{
									if(realOffsetX < offsetX){
										if(f.x - realOffsetX < 0){
											Flower far = getMostRight(f.row);
											if(far != f){
												f.x = far.x + plantXDistance * -f.z;
											}
										}
									}
									else if(realOffsetX > offsetX){
										if(f.x - realOffsetX > 0){
											Flower far = getMostLeft(f.row);
											if(far != f){
												f.x = far.x - plantXDistance * -f.z;
											}
										}										
									}
								}
								
							}
							else{
								
								if(isVisible(x.x,x.y,x.z,x.plane.width,x.plane.height)){
									x.visible = true;
									x.plane.setColor(flowerColor);
									x.plane.alpha = x.fade;
									x.plane.draw(gl);
								}
								else{
									// Random-order flowers that leave the view are moved to
									// realOffsetX ± (|z| * aspect * 0.415 + half width), with the
									// side set by comparing realOffsetX and offsetX; nothing moves
									// while travelling.
									if(!travelling){
										if(realOffsetX < offsetX){
											x.x = realOffsetX + Math.abs(x.z) * aspect*0.415f + x.plane.width*0.5f;
										}else{
											x.x = realOffsetX - Math.abs(x.z) * aspect*0.415f - x.plane.width*0.5f;
										}
										
									}
							    }
							}							
							
						} else if (x instanceof Particle) {
							gl.glTranslatef(x.x - realOffsetX,x.y,x.z);
							gl.glRotatef(((Particle)x).sway * 30,0,0,1);
							// Particles rotate up to 30° about z around a point 0.2 above their
							// drawn centre.
							gl.glTranslatef(0, -0.2f, 0);
							x.plane.setColor(flowerColor);
							x.plane.draw(gl);
						} else if (x instanceof Grass) {
							
							Grass  g = (Grass)x;
							
							if(fs.showGrass){
								if(fs.grassRowCount > 0){
									if(isVisible(g.x,g.y,g.z,g.plane.width,g.plane.height)){
										// Grass gets no sway rotation, and its translation is only
										// applied when the plane is visible.
										gl.glTranslatef(g.x - realOffsetX,getPlantY(g),g.z);
										g.visible = true;
										g.plane.setColor(flowerColor);
										g.plane.alpha = g.fade;
										g.plane.draw(gl);
									}
									else{
										
										if(realOffsetX < offsetX){
											if(g.x - realOffsetX < 0){
												Grass far = (Grass)getMostRight(Grass.class, g.row);
												if(far != g){
													g.x = far.x + g.plane.width*grassXDistance;
												}
											}
										}
										else if(realOffsetX > offsetX){
											if(g.x - realOffsetX > 0){
												Grass far = (Grass)getMostLeft(Grass.class, g.row);
												if(far != g){
													g.x = far.x - g.plane.width*grassXDistance;
												}
											}										
										}
									}									
								}
								else{
									g.plane.setColor(flowerColor);
									// The single grass plane of the no-row case is drawn through
									// fillDraw rather than being placed by row.
									fillDraw(gl, g);
								}
							}
						} else if(x instanceof Background){
							if(fs.showBackground){
								
								gl.glEnable(GL10.GL_BLEND);
								gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
								
								Background b = (Background) x;
								// Depth comes from the current settings each frame, so changing
								// backgroundDistance takes effect without replanting.
								x.z = -startZ - Math.abs(plantMaxDistance) - Math.abs(fs.backgroundDistance); 
								
								// The size uses a fixed extra depth of 100 rather than
								// backgroundDistance; for example, startZ 4 and plantMaxDistance 6
								// give |s| = 110 and a width of 110 * aspect * 0.83 * image width.
								float s = (-startZ - Math.abs(plantMaxDistance) - 100f);
								x.plane.setSize(Math.abs(s)*aspect*0.415f*2 * imgBackground.width, Math.abs(s)*aspect*0.415f*2 * imgBackground.height);
								
								// make sure the backgrounds bottom is stuck to the horizon offset
								x.y = getY(horizonLevel, x.z, x.plane) + b.offset * b.plane.height;
								
								x.plane.setColor(flowerColor);
								
								fillDraw(gl, x);
							}
						} else{
							// other kind of objects
							customDraw(gl,x);					
						}		
					}
				}	
			}
		}
	}
	
	/**
	 * Empty hook for sprite types this class does not draw itself.
	 */
	public void customDraw(GL10 gl, Sprite x){
	}
	
	public void initFlowerDraw(){				
		
		// Half of the groundAngle percentage; for example, 40 gives 0.2.
		plantFarY = fs.groundAngle/100f * 0.5f; 
		
		groundLevel = fs.groundLevel/100f * (maxGroundLevel - minGroundLevel) + minGroundLevel;
				
		// calculate horizon offset
		if(horizonFarthestFlower){
			// The horizon is the screen fraction, from getYPercent, of the base of the farthest
			// flower; it is 0 before any flowers exist.
			if(farthestFlower != null) horizonLevel = getYPercent(getFlowerY(farthestFlower) - farthestFlower.plane.height*0.5f, farthestFlower.z);
			else horizonLevel = 0;
		}
		else{
			
			float horizonOffset = maxHorizonLevel - 0.5f;			
			float angleYOffset = (1-fs.groundAngle/100f)*0.5f - horizonOffset;
			
			float y = getY(angleYOffset,-Math.abs(startZ),0);
			y += groundLevel*(Math.abs(startZ) + Math.abs(plantMaxDistance))*0.415f*2;
			y -= angleYOffset*(Math.abs(startZ) + Math.abs(plantMaxDistance))*0.415f*2;
			
			horizonLevel = getYPercent(y, Math.abs(startZ) + Math.abs(plantMaxDistance)); 
				
		}
		
		// Keeps birds at least 0.2 above the horizon.
		birdsMinY = horizonLevel+0.2f;
		
		flowerColor = dayFader.interval.getColor();
				
		// flowers silhouette
		if(fs.silhouette){
			flowerColor = Color.BLACK;
		}
		else{		
			// timer is compared in milliseconds of hours: between 6 and 18 hours, percent is
			// |timer - 12h| / 12h, which is 0 at noon, 0.25 at 9 hours and close to 0.5 near
			// either bound.
			if (timer > 3600000*6 && timer < 3600000*18) {
				// daytime
				int offset = Math.abs(timer - 3600000*12);
				float ampl = 3600000*12f;
				float percent = offset / ampl;
				flowerColor = Util.colorTransition(Color.WHITE, flowerColor, percent);
			}
			
			// Outside silhouette mode, every frame's tint is blended once more with white at a
			// fixed 0.7.
			flowerColor = Util.colorTransition(Color.WHITE, flowerColor, 0.7f);
		}
		
		square.z = -10;
		// When the horizon is negative, 1 - horizonLevel exceeds 1 and is capped, so the square
		// never grows past 10 units high.
		float scaleY = 1-horizonLevel;
		if(scaleY > 1){
			scaleY = 1;
		}
		square.setSize(10*aspect, 10*scaleY);
		square.y = getY(horizonLevel,square.z,square.height);
	
	}
	
	public void drawGround(GL10 gl){
		float s = 10; 
		// The ground's height follows horizonLevel, so a horizon at 0 makes the ground plane
		// zero-height.
		ground.setSize(aspect * s, horizonLevel * s * 0.415f * 2);
		float y = getY(0, s, ground.height);
		
		gl.glLoadIdentity();
		gl.glTranslatef(0,y,-s);
		ground.setColor(flowerColor);
		ground.draw(gl);
	}
	
	
	public float getFlowerY(Flower f){
		return getPlantY(f);
	}
	
	/**
	 * Starts from the ground y at the front distance, then changes linearly with |z| by
	 * (groundLevel - offsY) * 0.83. With groundAngle 0 and maxHorizonLevel 0.5, offsY is 0.5.
	 */
	public float getPlantY(Sprite p){
		float offsY = (1-fs.groundAngle/100f)*0.5f - (maxHorizonLevel - 0.5f);
		float y = getY(offsY,-Math.abs(startZ),p.plane.height);
		y += groundLevel*Math.abs(p.z)*0.415f*2;
		y -= Math.abs(p.z)*offsY*0.415f*2;
		return y;
	
	}
	
	public Flower getMostRight(int row){		
		return (Flower)getMostRight(Flower.class,row);		
	}
	
	public Flower getMostLeft(int row){
		return (Flower)getMostLeft(Flower.class,row);
	}
	
	/**
	 * Looks only at active, non-null sprites of class c in the given row; returns null if there
	 * are none, and ties keep the first one found.
	 */
	public Plant getMostRight(Class <? extends Sprite> c, int row){
		Plant p,at=null;
		for(Sprite x : sprites){
			if(x != null && x.active && c.isInstance(x)){
				p = (Plant)x;
				if(p.row == row){
					if(at == null) at = p;
					if(p.x > at.x) at = p;
				}
			}
		}
		return at;
	}
	
	public Plant getMostLeft(Class <? extends Sprite> c, int row){
		Plant at = null;
		for(Sprite x : sprites){
			if(x != null && x.active && c.isInstance(x)){
				Plant f = (Plant)x;
				if(f.row == row){								
					if(at == null) at = f;
					if(f.x < at.x) at = f;
				}
			}
		}
		return at;
	}
	
	/**
	 * Unlike getMostRight and getMostLeft, inactive flowers are also considered; a positive dir
	 * selects the largest x, any other value the smallest.
	 */
	public Flower getFarthest(int row, int dir){
		Flower at = null;
		for(Sprite x : sprites){
			if(x instanceof Flower){
				Flower f = (Flower)x;
				if(f.row == row){
					if(at == null) at = f;
					if(dir > 0){
						if(x.x > at.x) at = f;
					}
					else{
						if(x.x < at.x) at = f;
					}
				}
			}
		}
		return at;
	}
	
	@Override
	public void loadSettings(){
		Log.d("flowers","load settings");
		// Must be read before super.loadSettings replaces the values in fs.
		oldMaxDistance = fs.maxDistance;
		super.loadSettings();
	}
	
	@Override
	public void applySettings(){	
		// Settings applied before init are ignored here; draw and init pick them up later.
		if(initialized){
			Log.d("flowers","apply settings");
			super.applySettings();
			initSprites();
			
			
			if(fs.flowerSize != flowerSize){
				setFlowerSize();
			}
	
			// Can replant again right after initSprites or setFlowerSize have already done so.
			if(randomFlowerOrder != fs.randomFlowerOrder || oldMaxDistance != fs.maxDistance){
				plantFlowers();
			}
		}
	}
	
	@Override
	public void setOffset(float offsetX, float offsetY){
		if(!fs.swipeScroll){
			// Launcher offsets are ignored in swipe mode; otherwise they are scaled by 5 times the
			// scrollSpeed percentage, so 0.5 at 100% becomes 2.5.
			super.setOffset(offsetX*5f*(fs.scrollSpeed/100f), offsetY*5f*(fs.scrollSpeed/100f));
		}
	}
	
	@Override
	public void swipe(float diffx, float dify){
		if(fs.swipeScroll){
			// Only x is clamped, to ±300 pixels, which caps one swipe at 2.5 units at 100% speed;
			// y is not clamped.
			if(diffx > 300) diffx = 300;
			if(diffx < -300) diffx = -300;
			this.offsetX -= diffx/600f*5f*(fs.scrollSpeed/100f);
			this.offsetY -= dify/600f*5f*(fs.scrollSpeed/100f);
		}
	}
	
	@Override
	public void doubleTap(float x, float y){
		super.doubleTap(x, y);
		// Starts the travel that tick advances; the front plant is only chosen five seconds later.
		travelStartTime = SystemClock.uptimeMillis();
		travelling = true;
	}
	
	
	@Override
	public boolean isVisible(float x, float y, float z, float objectWidth, float objectHeight){
		return isVisible(x, y, z, objectWidth, objectHeight, realOffsetX, 0);
	}
	
	@Override
	public boolean isVisible(float x, float y, float z, float objectWidth, float objectHeight, float offsx, float offsy){
		
		// Tests only horizontal overlap with the range ±|z| * aspect / 2 around the offset, and
		// objects at z ≥ 0 are never visible; y and height are ignored. For example, at z = -4 and
		// aspect 1.5 the half-width is 3.
		return (z < 0 && x-offsx+objectWidth*0.5f > aspect*z*0.5f && x-offsx-objectWidth*0.5f < -z*aspect*0.5f);		
	}		
	
	public float getMaxDistance(){	
		// The resource integer is read in thousandths and scaled by the maxDistance percentage;
		// for example, a resource of 8000 at 50% gives 4.0.
		return (Math.abs(context.getResources().getInteger(R.integer.MaxDistance))/1000f)*(fs.maxDistance/100f);
	}
	
	
	/**
	 * Linear map that gives 0 at getY(0, z, 0) and 1 at getY(1, z, 0), and goes beyond that range
	 * for points outside.
	 */
	public float getYPercent(float y, float z){
		float top,bottom;
		top = getY(1,z,0);
		bottom = getY(0,z,0);
		float range = (top-bottom);
		return (y - bottom)/range;
	}
	
	
	
	public void setFlowerSize(){
		synchronized(this){
			Plane[] planes = drawables.getPlanes(Plant.class);
			for(Plane x : planes){
				// Scale is 0.5 + 4 * flowerSize%, applied to the original sizes so repeated calls
				// do not compound: 0 gives 0.5×, 50 gives 2.5× and 100 gives 4.5×.
				x.setSize(x.origWidth*0.5f + x.origWidth * 4 * (fs.flowerSize/100f), x.origHeight*0.5f + x.origHeight * 4 * (fs.flowerSize/100f));
			} 
			
			if(fs.flowerRowCount > 0 || fs.grassRowCount > 0){
				plantGrass();
				plantFlowers();
			}
			
			flowerSize = fs.flowerSize;
		}
	}
	
	public void removeSprites(Class <? extends Sprite> c){
		// Matches are collected first and removed afterwards, because removing from an ArrayList
		// while iterating it with for-each throws ConcurrentModificationException.
		ArrayList<Sprite> removeList = new ArrayList<Sprite>();
		for(Sprite x : sprites){
			if(c.isInstance(x)) removeList.add(x);
		}
		sprites.removeAll(removeList);
		removeList.clear();
	}
	
	public class Particle extends Sprite {
		public int swayOffset;
		public float sway,swaySpeed;
		public float xBaseDir,yBaseDir,zBaseDir;
		public float xDir,yDir,zDir;
		
		public Particle(OpenGLEngine ogle){
			super(ogle);
		}
	}
	
	public class Flower extends Plant {
		
		public Flower(OpenGLEngine ogle){
			super(ogle);
		}
		
		@Override
		public void copy(Sprite copy){
			super.copy(copy);
			if(copy instanceof Flower){
			}
		}
	}
	
	public class Plant extends Sprite {
		public boolean frontPlant;
		/**
		 * Row index set during planting; the wrap-around search in drawFlowers only moves plants
		 * within the same row.
		 */
		public int row;
		/**
		 * Sway fields are shared by flowers and grass: tick turns swayOffset and swaySpeed into
		 * sway, and drawFlowers turns sway into rotation angles.
		 */
		public float swayOffset;
		public float swaySpeed;
		public float sway;
		public float swayLevelX;
		public float swayLevelZ; // the angle
		
		public Plant(OpenGLEngine ogle){
			super(ogle);
		}
	}
	
	
	
	
	public class Grass extends Plant {
		public Grass(OpenGLEngine ogle){
			super(ogle);
		}
		
		/**
		 * The copy shares this plane object and is shifted by offsetx plane widths; row and sway
		 * values are not copied.
		 */
		public Grass copyAndOffsetX(int offsetx){
			Grass g = new Grass(engine);
			g.x = this.x;
			g.y = this.y;
			g.z = this.z;
			g.plane = this.plane;
			g.x += offsetx*g.plane.width;
			return g;
		}
	}
	
	public class Background extends Sprite {
		/**
		 * Fraction of the plane height added to the background's y after it is pinned to the
		 * horizon in drawFlowers.
		 */
		public float offset = 0;
		
		public Background(OpenGLEngine ogle){
			super(ogle);
		}
	}
}
