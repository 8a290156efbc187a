package com.cyrobex.track.response;

/**
 * Reply to the heartbeat call; it carries only the common status fields.
 */
public class HeartbeatResponse extends GenericResponse {
}
