package com.cyrobex.track.util;
public class RoundedTransformation {}
