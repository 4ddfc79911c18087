package ng.jiji.utils.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import ng.jiji.utils.numbers.Numbers;

import org.junit.Test;

public class StringsAndNumbersTest {

    @Test
    public void compareTreatsNullAndEmptyAlikeOnlyWhenAsked() {
        assertTrue(Strings.compare(null, null));
        assertFalse(Strings.compare(null, ""));
        assertTrue(Strings.compare(null, "", true));
        assertFalse(Strings.compare("a", "A", true));
        assertTrue(Strings.isNullOrEmpty(""));
        assertFalse(Strings.isNullOrEmpty(" "));
    }

    @Test
    public void joinPutsTheSeparatorOnlyBetweenItems() {
        assertEquals("a, b", Strings.join(", ", Arrays.asList("a", "b")));
        assertEquals("", Strings.join(",", Collections.emptyList()));
        assertEquals("1,2,3", Strings.join(",", new int[]{1, 2, 3}));
        assertEquals("5;6", Strings.join(";", new long[]{5, 6}));
        assertEquals("x;null", Strings.join(";", new String[]{"x", null}));
    }

    @Test
    public void pricesParseToWholeNumbers() {
        assertEquals(1500L, Numbers.parseLong("1500"));
        assertEquals(1500000L, Numbers.parseLong("1,500,000"));
        assertEquals(1500L, Numbers.parseLong(" 1500.75 "));
        assertEquals(-20L, Numbers.parseLong("-20"));
        assertEquals(0L, Numbers.parseLong("negotiable"));
        assertEquals(0L, Numbers.parseLong(null));
        assertEquals("234801", Numbers.extractDigits("+234 (80) 1"));
    }

    @Test
    public void numbersShowWithoutNeedlessFractionsAndCompareByValue() {
        assertEquals("1500", Numbers.toString(1500.0));
        assertEquals("2.5", Numbers.toString(2.5));
        assertEquals("10000000", Numbers.toString(1.0E7));
        assertEquals("42", Numbers.toString(42L));
        assertTrue(Numbers.areSame(5, 5.0));
        assertTrue(Numbers.areSame(null, null));
        assertFalse(Numbers.areSame(5, null));
        assertFalse(Numbers.areSame(9007199254740993L, 9007199254740992L));
    }
}
