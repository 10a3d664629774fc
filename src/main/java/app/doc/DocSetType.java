package app.doc;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Fixes the type argument HashMap<String, String> for TypeToken; adds no members.
 */
public final class DocSetType extends TypeToken<HashMap<String, String>> {}
