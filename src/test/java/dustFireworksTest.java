/*
 * Drives the sketch in a real window through JUnit: start launches it, then stops its loop so each
 * test advances exactly one frame with frame() after posting mouse or key events. Tests snapshot
 * the particles before and after and compare them, and read pixels through a probe registered as a
 * draw callback. All tests share one sketch instance, and the ordered first test checks the
 * untouched starting state before the others change it.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.jogamp.newt.event.WindowListener;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.util.FPSAnimator;
import org.junit.jupiter.api.*;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// runs the sketch in its own P2D window (needs a display: xvfb-run) one frame at a time
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class dustFireworksTest {

	/**
	 * one instance for the whole class, so each test may see state the previous one left behind.
	 */
	static dustFireworks sketch = new dustFireworks();

	@BeforeAll
	static void start() throws InterruptedException {
		// runSketch returns before the sketch is drawing, so the loop polls until two frames have
		// finished.
		PApplet.runSketch(new String[] { "dustFireworks" }, sketch);
		while (sketch.frameCount < 2) Thread.sleep(50);
		// noLoop may leave a frame running; the do-while waits until the count holds still for
		// half a second.
		sketch.noLoop();
		//let a frame under way end
		int f;
		do {
			f = sketch.frameCount;
			Thread.sleep(500);
		} while (f != sketch.frameCount);
	}

	@AfterAll
	static void close() {
		sketch.dispose();
		//closing the window would exit the test run
		GLWindow window = (GLWindow) sketch.getSurface().getNative();
		for (WindowListener l : window.getWindowListeners()) window.removeWindowListener(l);
		window.destroy();
	}

	static void frame() throws InterruptedException {
		int f = sketch.frameCount;
		// redraw only requests a frame; polling frameCount blocks until the drawing thread has
		// finished it, so state read afterwards belongs to the new frame.
		sketch.redraw();
		while (sketch.frameCount == f) Thread.sleep(10);
	}

	//events as the window posts them; button 0 is none
	static void mouse(int action, int x, int y, int button) {
		// modifiers 0 and click count 1.
		sketch.postEvent(new MouseEvent(null, sketch.millis(), action, 0, x, y, button, 1));
	}

	static void key(char k) {
		sketch.postEvent(new KeyEvent(null, sketch.millis(), KeyEvent.PRESS, 0, k, k));
	}

	static float[] of(dustFireworks.particle p) {
		// indices 0-2 are the stored coordinates, 3 the magnitude, and 4-5 the screen position
		// used by inMouseQuarter.
		return new float[] { p.x, p.y, p.z, p.magnitude, p.getX(), p.getY() };
	}

	static float[][] state() {
		float[][] s = new float[sketch.particles.length][];
		for (int i = 0; i < s.length; i++) s[i] = of(sketch.particles[i]);
		return s;
	}

	//strictly on the mouse's side of both halves
	static boolean inMouseQuarter(float[] p) {
		return side(p[4], sketch.mouseX, sketch.width / 2) && side(p[5], sketch.mouseY, sketch.height / 2);
	}

	static boolean side(float a, float b, int half) {
		// a point exactly on the half line is on neither side, e.g. a=500 with half 500, so it
		// counts as outside the quarter.
		return a < half && b < half || a > half && b > half;
	}

	static float toMouse(float[] p) {
		// the mouse is taken to sit at mid-depth.
		return PApplet.dist(p[0], p[1], p[2], sketch.mouseX, sketch.mouseY, sketch.depth / 2);
	}

	//one frame from rest with the button held at x,y: the mouse's quarter moves nearer (sign -1) or further (+1)
	static void held(int button, int x, int y, int sign) throws InterruptedException {
		// with every magnitude zeroed, any motion after the frame comes from the held button
		// alone.
		for (dustFireworks.particle p : sketch.particles) p.magnitude = 0;
		mouse(MouseEvent.PRESS, x, y, button);
		float[][] before = state();
		frame();
		mouse(MouseEvent.RELEASE, x, y, button);
		int moved = 0;
		for (int i = 0; i < before.length; i++) {
			float[] b = before[i], now = of(sketch.particles[i]);
			if (!inMouseQuarter(b)) {
				assertArrayEquals(b, now);
			} else if (toMouse(b) > 1) {
				moved++;
				assertTrue(now[3] > 0);
				assertTrue(sign * (toMouse(now) - toMouse(b)) > 0);
			}
		}
		// keeps the test from passing when the quarter holds no particles.
		assertTrue(moved > 0);
	}

	static float apart(dustFireworks.particle a, dustFireworks.particle b) {
		return PApplet.dist(a.x, a.y, a.z, b.x, b.y, b.z);
	}

	//reads the finished frame on the drawing thread
	public static class probe {
		int background, cursor;

		public void draw() {
			// the bottom-right corner, away from the cursor at 250,175.
			background = sketch.get(990, 690);
			cursor = sketch.get(250, 175);
		}
	}

	@Test
	@Order(1)
	void startsWithTheBurstsAtRestAndDraws() throws InterruptedException {
		assertEquals(1000, sketch.width);
		assertEquals(700, sketch.height);
		assertEquals(PConstants.P2D, sketch.sketchRenderer());
		assertEquals(25, ((FPSAnimator) ((GLWindow) sketch.getSurface().getNative()).getAnimator()).getFPS());
		assertEquals(sketch.width, sketch.depth);

		dustFireworks.particle[] ps = sketch.particles;
		assertEquals(8000, ps.length);
		int distinct = 0;
		for (int i = 0; i < ps.length; i++) {
			assertEquals(0, ps[i].magnitude);
			// the last 1000 particles lie within 250 of the centre in x and y.
			if (i >= 7000) {
				assertTrue(PApplet.dist(ps[i].x, ps[i].y, 500, 350) < 250);
			} else if (i % 70 > 0) {
				//bursts of 70, each under 50 from its own random point
				assertTrue(apart(ps[i], ps[i - i % 70]) < 100);
			} else if (i > 0 && apart(ps[i], ps[i - 70]) >= 100) {
				distinct++;
			}
		}
		assertTrue(distinct > 75);

		probe seen = new probe();
		mouse(MouseEvent.MOVE, 250, 175, 0);
		// registered for this one frame only.
		sketch.registerMethod("draw", seen);
		frame();
		sketch.unregisterMethod("draw", seen);
		//background (25,25,75) under the faint dust, the ellipse at the mouse apart from it
		for (int s = 0; s < 24; s += 8) assertEquals(0x19194b >> s & 255, seen.background >> s & 255, 12);
		// the blue byte at the cursor must differ from 75 by more than 30.
		assertTrue(Math.abs((seen.cursor & 255) - 75) > 30);

		//the hue drifts every frame and wraps inside 0..1
		sketch.colour = 0.999f;
		for (int f = 0; f < 10; f++) {
			float was = sketch.colour;
			frame();
			assertNotEquals(was, sketch.colour);
			assertTrue(sketch.colour >= 0 && sketch.colour < 1);
		}
	}

	@Test
	void leftButtonPullsTheMouseQuarterOnly() throws InterruptedException {
		// 750,525 is in the lower-right quarter; 250,175 below is in the upper-left.
		held(PConstants.LEFT, 750, 525, -1);
	}

	@Test
	void rightButtonPushesTheMouseQuarterOnly() throws InterruptedException {
		held(PConstants.RIGHT, 250, 175, 1);
	}

	@Test
	void noButtonSlowsTheMouseQuarterOnly() throws InterruptedException {
		for (dustFireworks.particle p : sketch.particles) p.magnitude = 1;
		mouse(MouseEvent.MOVE, 250, 525, 0);
		float[][] before = state();
		frame();
		for (int i = 0; i < before.length; i++)
			assertEquals(inMouseQuarter(before[i]) ? 0.65f : 1f, sketch.particles[i].magnitude);
	}

	@Test
	void spaceScattersAndOtherKeysChangeNothing() {
		float[][] before = state();
		key('a');
		assertArrayEquals(before, state());
		key(' ');
		// checked without drawing a frame; every particle must sit inside the window at mid-depth,
		// at rest.
		for (dustFireworks.particle p : sketch.particles) {
			assertTrue(p.x >= 0 && p.x < sketch.width && p.y >= 0 && p.y < sketch.height);
			assertEquals(sketch.depth / 2, p.z);
			assertEquals(0, p.magnitude);
		}
	}
}
