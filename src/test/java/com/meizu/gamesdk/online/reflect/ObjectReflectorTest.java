/*
 * Tests ObjectReflector calls on wrapped objects: matching methods by exact, boxed and null
 * arguments, chaining void calls on the same target, and turning lookup and invocation failures
 * into ReflectException with the cause kept. Counter supplies a private method, one whose
 * parameter is a supertype of String, and one that throws.
 */
package com.meizu.gamesdk.online.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;

@RunWith(RobolectricTestRunner.class)
public class ObjectReflectorTest {

    static class Counter {
        int total;

        private void add(int n) {
            total += n;
        }

        String describe(CharSequence s) {
            return "got " + s;
        }

        String boom() {
            throw new IllegalStateException("boom");
        }
    }

    @Test
    public void callPicksExactBoxedAndNullArgumentMatches() throws Exception {
        // StringBuilder has many append overloads; the String argument must select one whose
        // result prints as abc.
        String abc = ObjectReflector.wrap(new StringBuilder("ab")).call("append", "c").getObject().toString();
        assertEquals("abc", abc);
        // 1 and 3 arrive boxed as Integer and must still match substring(int, int), giving "el"
        // from "hello".
        assertEquals("el", ObjectReflector.wrap("hello").call("substring", 1, 3).<String>getObject());
        assertEquals("got x", ObjectReflector.wrap(new Counter()).call("describe", "x").<String>getObject());
        // The cast passes one null argument instead of a null varargs array; null must match the
        // CharSequence parameter, and concatenation prints it as null.
        assertEquals("got null", ObjectReflector.wrap(new Counter()).call("describe", (Object) null).<String>getObject());
    }

    @Test
    public void voidCallsChainOnTheTarget() throws Exception {
        Counter counter = new Counter();
        // add is private and returns void, so each call hands back a reflector on the same
        // Counter; both calls land on it, 2 + 3 = 5.
        assertSame(counter, ObjectReflector.wrap(counter).call("add", 2).call("add", 3).getObject());
        assertEquals(5, counter.total);
    }

    @Test
    public void failuresBecomeReflectException() {
        for (int i = 0; i < 2; i++) { // the second call hits the cached failed lookup
            try {
                ObjectReflector.wrap(new Counter()).call("missing", 1);
                fail();
            } catch (ReflectException e) {
                assertTrue(e.getCause() instanceof NoSuchMethodException);
            }
        }
        try {
            // A String cannot fill the int parameter, so the lookup finds no method and the cause
            // is NoSuchMethodException rather than an error from invoking.
            ObjectReflector.wrap(new Counter()).call("add", "not a number");
            fail();
        } catch (ReflectException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
        try {
            // The exception thrown inside boom comes back wrapped in InvocationTargetException as
            // the cause.
            ObjectReflector.wrap(new Counter()).call("boom");
            fail();
        } catch (ReflectException e) {
            assertTrue(e.getCause() instanceof InvocationTargetException);
        }
    }
}
