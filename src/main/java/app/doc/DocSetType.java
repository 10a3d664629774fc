package app.doc;

import b.c.c.d0.a_2;

import java.util.HashMap;

/**
 * Fixes the type argument HashMap<String, String> for a_2; adds no members.
 */
public final class DocSetType extends a_2<HashMap<String, String>> {}
