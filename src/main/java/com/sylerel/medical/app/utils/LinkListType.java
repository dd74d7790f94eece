package com.sylerel.medical.app.utils;

import com.google.gson.reflect.TypeToken;
import com.sylerel.medical.app.data.models.Link;
import java.util.List;

/** Gson's type of the links list. */
public class LinkListType extends TypeToken<List<Link>> {
}
