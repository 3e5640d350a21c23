package com.hp.linkreadersdk.models.components;

import java.io.Serializable;

/**
 * Gson model of the imageValidationResult part of an image validation reply.
 */
public class ImageValidationResult implements Serializable {
}
