package com.cyrobex.track.aws;
public class AmazonUtil {}
