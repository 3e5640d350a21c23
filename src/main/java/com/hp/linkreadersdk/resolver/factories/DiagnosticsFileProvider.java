package com.hp.linkreadersdk.resolver.factories;

import androidx.core.content.FileProvider;

/**
 * Shares the diagnostics file with the mail app through a content URI. A class of its own keeps
 * its manifest entry apart from a FileProvider that the host app declares.
 */
public class DiagnosticsFileProvider extends FileProvider {
}
