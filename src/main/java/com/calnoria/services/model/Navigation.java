package com.calnoria.services.model;

/**
 * Navigation of a publication. It is kept as a field of Publication but never read, so it holds
 * no properties and any sent content is ignored.
 */
public class Navigation {

}
