import processing.core.PApplet;

public class dustFireworks extends PApplet {

	/**
	 * The first 7000 entries form 100 random bursts and the last 1000 form one burst centred on
	 * the screen; draw colours particles by their index.
	 */
	particle[] particles = new particle[8000];

	//arrays of randomish particles
	// these particles are the basis of the "dust"
	// they have no charge

	float colour = random(1);

	int depth;

	float circles = random(100);

	public void setup(){
		//set up fields
		depth = width;

		//slow computer down!
		frameRate(25);

		//splits the particles into several separate bursts
		float n = 100;

		// n is a float so the index bounds divide exactly, giving bursts of 7000/100 = 70
		// particles (k=3 covers 210 to 279).
		for(int k=0; k<n;k++){
			//x,y,z location of random point for particles
			float px = random(width);
			float py = random(height);
			float pz = random(depth);

			// Squaring random(sqrt(m)) keeps radii below m but clusters them near the burst point;
			// m is under 50.
			float m = random(50);

			//particles belonging to this burst
			for(int i = PApplet.parseInt((particles.length-1000)*k/n); i<PApplet.parseInt((particles.length-1000)*(k+1)/n);i++){
				//picks a random radius for the burst	 (heavy bias towards the centre)
				float v = sq(random(sqrt(m)));
				//sets out particles to start in radius from a random angle
				float theta = random(TWO_PI);
				float phi = random(TWO_PI);

				particles[i] = new particle(px + ( v * cos(phi) * cos(theta)), py + ( v * cos(phi) * sin(theta)), pz + ( v * sin(phi)), 0,0,0,1);
			}

		}

		//generate particles
		float px = width/2;
		float py = height/2;

		//last 1000 particles form a burst centred on the screen
		for(int i = particles.length-1000; i<particles.length;i++){

			//depth
			float pz = random(depth);

			//picks a random radius for the centred burst	 (heavy bias towards the centre)			
			float v = sq(random(sqrt(width/4)));
			//sets out particles to start in radius from a random angle
			float theta = random(TWO_PI);

			particles[i] = new particle(px + ( v * cos(theta)), py + ( v * sin(theta)), pz , 0,0,0,1);
		}
	}

	public void draw(){
		
		colorMode(RGB,255);
		background(25,25,75);
		// Drawing between two inversions means the background ends as (25,25,75) while the ellipse
		// and lines show the inverse of their set colours.
		filter(INVERT);

		fill(200,255,255,175);
		ellipse(mouseX,mouseY,100,100);

		for(int i=0;i<particles.length;i++){

			int zx = particles[i].getX();
			int zy = particles[i].getY();

			//top left quarter
			if (mouseX < width/2 && mouseY < height/2 && zx < width/2 && zy < height/2){
				if (mousePressed && mouseButton == LEFT){
					particles[i].gravitate(new particle(mouseX,mouseY,depth/2,0,0,0,0.75f));
				}else if (mousePressed && mouseButton == RIGHT){
					particles[i].repel(new particle(mouseX,mouseY,depth/2,0,0,0,1f));
				}else{
					// Outside that quarter speed is kept; inside with no button it falls to 0.65
					// per frame, about 1.3% after ten frames.
					particles[i].deteriorate();
				}
			}
			//bottom left quarter
			if (mouseX < width/2 && mouseY > height/2 && zx < width/2 && zy > height/2){
				if (mousePressed && mouseButton == LEFT){
					particles[i].gravitate(new particle(mouseX,mouseY,depth/2,0,0,0,0.75f));
				}else if (mousePressed && mouseButton == RIGHT){
					particles[i].repel(new particle(mouseX,mouseY,depth/2,0,0,0,1f));
				}else{
					particles[i].deteriorate();
				}
			}
			//top right quarter	
			if (mouseX > width/2 && mouseY < height/2 && zx > width/2 && zy < height/2){
				if (mousePressed && mouseButton == LEFT){

					particles[i].gravitate(new particle(mouseX,mouseY,depth/2,0,0,0,0.75f));
				}else if (mousePressed && mouseButton == RIGHT){
					particles[i].repel(new particle(mouseX,mouseY,depth/2,0,0,0,1f));
				}else{
					particles[i].deteriorate();
				}	
			}
			//bottom right quarter
			if (mouseX > width/2 && mouseY > height/2 && zx > width/2 && zy > height/2){
				if (mousePressed && mouseButton == LEFT){
					particles[i].gravitate(new particle(mouseX,mouseY,depth/2,0,0,0,0.75f));
				}else if (mousePressed && mouseButton == RIGHT){
					particles[i].repel(new particle(mouseX,mouseY,depth/2,0,0,0,1f));
				}else{
					particles[i].deteriorate();
				}
			}

			particles[i].update();

			//set colour stuff
			float r = (float)i/particles.length;

			colorMode(HSB,1);

			if(particles[i].magnitude/100 < 0.1f){
				// Slow particles get alpha magnitude/100 plus a depth term: magnitude 5 at z=500
				// gives 0.05+0.025 = 0.075.
				stroke(colour, pow(r,0.1f), 0.9f*sqrt(1-r),particles[i].magnitude/100+(abs(particles[i].z/depth))*0.05f);
			}else{
				// At speed 10 or more alpha is capped at 0.1 plus the depth term.
				stroke(colour,pow(r,0.1f),0.9f*sqrt(1-r),(0.1f+(abs(particles[i].z/depth))*0.05f));
			}

			particles[i].display();
		}
		//change colour		
		colour += random(0.01f);
		// Keeps the drifting hue inside 0..1.
		colour %= 1;

		filter(INVERT);
	}

	public void settings() {  
		size(1000,700, P2D); 
		smooth();
	} 

	//space scatters all particles to random positions
	public void keyPressed(){
		for(int i=0; i<particles.length;i++){
			if (key == ' '){

				particles[i].reset(random(width), random(height), depth/2, 0,0,0,0.75f);

			}
		}
	}

	class particle{
		//particle properties	

		float x, y, z, px, py;
		//polar coords for trjectory and speed
		float magnitude, theta, phi;

		//particle 
		float mass;

		//constructor
		particle(float dx, float dy, float dz, float speed, float angleTheta, float anglePhi, float massValue){

			x = dx;
			y = dy;
			z = dz;

			px = dx;
			py = dy;

			magnitude = speed;
			theta = angleTheta;
			phi = anglePhi;

			mass = massValue;

		}

		public int getX(){
			return (int)x;
		}

		public int getY(){
			return (int)y;
		}

		//reseting values
		public void reset(float dx, float dy, float dz, float speed, float angleTheta, float anglePhi, float massValue){
			x = dx;
			y = dy;
			z = dz;

			px = dx;
			py = dy;

			magnitude = speed;
			theta = angleTheta;
			phi = anglePhi;

			mass = massValue;
		}

		//interating w a perfect particle
		public void gravitate(particle other){
			//if we are distant
			if(sq((x-other.x))+ sq((y-other.y)) + sq((z-other.z)) != 0){

				//product of the masses
				float force = mass * other.mass;

				//center of mass
				float dx = (mass*x + other.mass*other.x)/(mass+other.mass);
				float dy = (mass*y + other.mass*other.y)/(mass+other.mass);
				float dz = (mass*z + other.mass*other.z)/(mass+other.mass);

				//angle towards convergence point relative to particles position
				//inverse tan
				float azimuth = atan2((dy-y), (dx-x));
				float elevation = atan2((dz-z), sqrt(sq((dy-y))+ sq((dx-x))));

				//components of gravi vector
				dx = force * cos(elevation) * cos(azimuth);
				dy = force * cos(elevation) * sin(azimuth);
				dz = force * sin(elevation);

				//components of projectile motion		
				dx += magnitude * cos( phi) * cos(theta);
				dy += magnitude * cos( phi) * sin(theta);
				dz += magnitude * sin( phi);

				//convert to magTheta form, where magnitude is speed (positive)
				magnitude =  sqrt(sq(dx)+ sq(dy) + sq(dz));
				theta = atan2(dy, dx);
				phi = atan2(dz, sqrt(sq(dx) + sq(dy)));

			}
		}

		//interating w a perfect particle
		public void repel(particle other){

			//if we are distant
			if(sq((x-other.x)) + sq((y-other.y)) + sq((z-other.z)) != 0){

				//product of the masses
				float force = mass * other.mass;

				//center of mass
				float dx = (mass*x + other.mass*other.x)/(mass+other.mass);
				float dy = (mass*y + other.mass*other.y)/(mass+other.mass);
				float dz = (mass*z + other.mass*other.z)/(mass+other.mass);

				//angle away from convergence point relative to particles position
				//inverse tan
				float azimuth = atan2((y-dy), (x-dx));
				float elevation = atan2((z-dz), sqrt(sq((dy-y))+ sq((dx-x))));

				//components of gravi vector
				dx = force * cos(elevation) * cos(azimuth);
				dy = force * cos(elevation) * sin(azimuth);
				dz = force * sin(elevation);

				//components of particles previous motion		
				dx += magnitude * cos( phi) * cos(theta);
				dy += magnitude * cos( phi) * sin(theta);
				dz += magnitude * sin( phi);

				//convert to magTheta form, where magnitude is speed (positive)
				magnitude =  sqrt(sq(dx) + sq(dy) + sq(dz));
				theta = atan2(dy, dx);
				phi = atan2(dz, sqrt(sq(dx)+ sq(dy)));
			}

		}

		public void deteriorate(){
			magnitude*=0.65f;
		}


		//updates the position
		public void update(){
			//newtons laws

			x += magnitude * cos(phi) * cos(theta);
			y += magnitude * cos(phi) * sin(theta);
			z += magnitude * sin(phi);


		}

		/**
		 * Draws only this frame's movement, so the previous point must be updated after the line.
		 */
		public void display(){
			line(px,py,x,y);
			px=x;
			py=y;
		}


	}
	
	  public static void main(String[] passedArgs) {
		    String[] appletArgs = new String[] { "dustFireworks" };
		    if (passedArgs != null) {
		      PApplet.main(PApplet.concat(appletArgs, passedArgs));
		    } else {
		      PApplet.main(appletArgs);
		    }
		  }
}
