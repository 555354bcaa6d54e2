/*
 * Checks each overload of ObjectUtils.isValued. Strings, arrays, maps, collections and iterators
 * count as valued only when they are non-null and non-empty, and any other non-null object counts
 * as valued.
 */
package com.galnotia.portal.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

public class ObjectUtilsTest
{
    @Test
    public void isValuedForEachType()
    {
        assertTrue(ObjectUtils.isValued("a"));
        assertFalse(ObjectUtils.isValued(""));
        // The casts pick the String and Object overloads; a bare null would match several
        // overloads and not compile.
        assertFalse(ObjectUtils.isValued((String) null));
        assertTrue(ObjectUtils.isValued(new String[] { "a" }));
        assertFalse(ObjectUtils.isValued(new String[0]));
        assertTrue(ObjectUtils.isValued(Collections.singletonMap("k", "v")));
        assertFalse(ObjectUtils.isValued(new HashMap()));
        assertTrue(ObjectUtils.isValued(Arrays.asList("a")));
        assertFalse(ObjectUtils.isValued(new ArrayList()));
        assertTrue(ObjectUtils.isValued(Arrays.asList("a").iterator()));
        assertFalse(ObjectUtils.isValued(new ArrayList().iterator()));
        assertTrue(ObjectUtils.isValued(new Object()));
        assertFalse(ObjectUtils.isValued((Object) null));
    }
}
