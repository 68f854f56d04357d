package com.fc2.fc2blog.common;

/**
 * File upload (type only).
 */
public class FileUpload {
}
