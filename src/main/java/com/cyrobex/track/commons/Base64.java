package com.cyrobex.track.commons;
public class Base64 {}
