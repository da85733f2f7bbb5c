/*
 * Runs scripts of math, device and frame-lookup instances and compares what each computes. compute
 * unwraps the Value and gives null when there is none; integer and real build one-line elements.
 */
package led.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import led.android.Apps;
import led.android.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
	private static Object compute(String name) {
		Value value = ((Evaluable) Apps.find(name)).compute();
		return value == null ? null : value.get();
	}

	private static String integer(String name, String properties) {
		return "<" + name + " t='math.IntegerOperation' " + properties + "/>";
	}

	private static String real(String name, String operator, String operand1, String operand2) {
		return "<" + name + " t='math.DoubleOperation' Operator='" + operator + "' Operand1='" + operand1 + "' Operand2='" + operand2 + "'/>";
	}

	/**
	 * Gives a one-entry map whose value is a Value named after its key, the shape a frame's map
	 * takes.
	 */
	private static Map<Object, Value> map(String key, Object value) {
		Map<Object, Value> map = new HashMap<Object, Value>();
		map.put(key, Value.named(value, key));
		return map;
	}

	@Test
	public void integerOperationsAsScriptValues() {
		// Plus nests its operands: 2*3 = 6 and 7-9 = -2, so the sum is 4. Mod is 7%3 = 1 and Div
		// is 7/2 = 3 in integer division. With Operand2 missing, mod and div give 0.
		Apps.start(integer("Inc", "Operator='inc' Operand1='5'") + integer("Dec", "Operator='DEC' Operand1='5'")
				+ "<Plus t='math.IntegerOperation' Operator='plus'>"
				+ "<Operand1 t='math.IntegerOperation' Operator='mul' Operand1='2' Operand2='3'/>"
				+ "<Operand2 t='math.IntegerOperation' Operator='minus' Operand1='7' Operand2='9'/></Plus>"
				+ integer("Mod", "Operator='mod' Operand1='7' Operand2='3'") + integer("ModZero", "Operator='mod' Operand1='7'")
				+ integer("Div", "Operator='div' Operand1='7' Operand2='2'") + integer("DivZero", "Operator='div' Operand1='7'") + integer("Random", "Operator='random' Operand1='10'")
				+ integer("AnyRandom", "Operator='random'") + integer("Unknown", "Operator='pow' Operand1='2'")
				+ integer("Bad", "Operator='inc' Operand1='x'"));
		assertEquals(6, compute("Inc"));
		assertEquals(4, compute("Dec"));
		assertEquals(4, compute("Plus"));
		assertEquals(1, compute("Mod"));
		assertEquals(0, compute("ModZero"));
		assertEquals(3, compute("Div"));
		assertEquals(0, compute("DivZero"));
		for (int i = 0; i < 20; i++) {
			int random = (Integer) compute("Random");
			assertTrue(random >= 0 && random < 10);
			assertTrue((Integer) compute("AnyRandom") >= 0);
		}
		// An unknown operator gives null. An operand that is not a number is logged and reads as
		// 0, so inc gives 1.
		assertNull(compute("Unknown"));
		assertEquals(1, compute("Bad"));
		assertTrue(Apps.logged("Operand1 is not a number: x"));
	}

	@Test
	public void doubleOperationsAndHashStringToNumber() {
		Apps.start(real("Plus", "plus", "1.5", "2.25") + real("Minus", "minus", "1.5", "2.25") + real("Mul", "mul", "1.5", "2")
				+ real("Div", "div", "1", "4") + real("Round", "round", "2.5", "0")
				+ "<Hash t='math.HashStringToNumber'/><Inc t='math.IntegerOperation' Operator='inc'><Operand1 t='math.HashStringToNumber'/></Inc>");
		assertEquals(3.75, compute("Plus"));
		assertEquals(-0.75, compute("Minus"));
		assertEquals(3.0, compute("Mul"));
		assertEquals(0.25, compute("Div"));
		// Round of 2.5 gives the integer 3.
		assertEquals(3, compute("Round"));
		// HashStringToNumber with no input computes nothing. As Inc's operand, that missing value
		// counts as 0, so Inc gives 1.
		assertNull(compute("Hash"));
		assertEquals(1, compute("Inc"));
	}

	@Test
	public void deviceInfoAndDeviceUID() {
		ShadowBuild.setModel("Pixel");
		ShadowBuild.setDevice("sailfish");
		ShadowBuild.setManufacturer("Google");
		MainActivity activity = Apps.start("<Info t='mobile.DeviceInfo'/><UID t='mobile.DeviceUID'/>");
		// ANDROID_ID is set after start, yet UID still reads it, so the value is read when UID
		// computes, not when the app starts.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// DeviceInfo joins model, device and manufacturer with spaces.
		assertEquals("Pixel sailfish Google", compute("Info"));
		assertEquals("a1b2c3", compute("UID"));
	}

	@Test
	public void namesReadTheInnermostFramesUpToAnIsolatedOne() {
		// Sum reads A and Position.Lat from the engine's frames.
		Apps.start(integer("Sum", "Operator='plus' Operand1='{A}' Operand2='{Position.Lat}'"));
		Engine engine = Engine.getInstance();
		engine.pushFrame(Value.named(map("Lat", 2), "Position"), true);
		engine.pushFrame(Value.of(map("A", 40)), false);
		// The inner, non-isolated frame gives A = 40, and the search goes on to the isolated
		// Position frame below it for Lat = 2, so the sum is 42.
		assertEquals(42, compute("Sum"));
		Frame isolated = engine.pushFrame(Value.of(map("A", 1)), true);
		// The new isolated frame gives A = 1 and hides the frames below it; Position.Lat then
		// reads as nothing, and the sum is 1.
		assertEquals(1, compute("Sum"));
		engine.popFrame(isolated);
		assertEquals(42, compute("Sum"));
	}
}
