/*
 * Declares an empty package-private class with no members.
 */
package com.cyrobex.track.aws;

class AWSKeys {

}
