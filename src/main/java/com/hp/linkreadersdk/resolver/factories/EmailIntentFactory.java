/*
 * Builds ACTION_SEND email intents from two sources: QR code text, parsed by the nested
 * EmailQRCodeParser, and payoff action data, copied field by field. Both paths fill the nested
 * Email holder and hand it to createIntent. QR parsing first decides whether the text is a
 * structured email message or a mailto address, then extracts the recipient with a regular
 * expression and validates each comma-separated address. It throws IllegalArgumentException when
 * either step fails, while subject and body default to empty strings. A separate method builds a
 * diagnostics email that attaches a fixed file through a FileProvider, the only use of the
 * injected Context.
 */
package com.hp.linkreadersdk.resolver.factories;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.common.base.Optional;
import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;
import com.hp.linkreadersdk.utils.PatternExtractor;

import java.io.File;
import java.util.regex.Matcher;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class EmailIntentFactory {

    // Link reader diagnostics file
    public static final String LINK_READER_DIAGNOSTICS_FILE_PATH = "file:///sdcard/linkreader/link_reader_diagnostics.txt";
    // Authority of the provider that shares the diagnostics file
    public static final String DIAGNOSTICS_FILE_AUTHORITY = "com.hp.linkreadersdk.diagnosticsfileprovider";
    // Email data type
    public static final String EMAIL_TYPE = "message/rfc822";
    // Invalid email message
    public static final String INVALID_EMAIL = "Invalid email.";

    @Inject
    Context context;

    public Intent getEmailMessageIntentFromQrCode(final String emailFromQrCode) {
        return createIntent(getEmailFromUri(emailFromQrCode));
    }

    @NonNull
    private Intent createIntent(final Email email) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType(EMAIL_TYPE);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email.getRecipient().split(",\\s*"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email.getSubject());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, email.getBody());

        return emailIntent;
    }

    /**
     * The recipient is parsed first, so an invalid or missing recipient throws before subject or
     * body are looked at.
     */
    private Email getEmailFromUri(final String emailMessageUri) {
        final Email email = new Email();
        email.setRecipientFromUri(emailMessageUri);
        email.setSubjectFromUri(emailMessageUri);
        email.setBodyFromUri(emailMessageUri);
        return email;
    }

    /**
     * Mutable holder shared by the QR and action-data paths; its fields stay null until set.
     */
    private static class Email {
        private String recipient;
        private String subject;
        private String body;

        public Email() {
        }

        public String getRecipient() {
            return this.recipient;
        }

        public void setRecipient(final String recipient) {
            this.recipient = recipient;
        }

        public String getSubject() {
            return this.subject;
        }

        public void setSubject(final String subject) {
            this.subject = subject;
        }

        public String getBody() {
            return this.body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setRecipientFromUri(String emailMessageUri) {
            setRecipient(EmailQRCodeParser.extractRecipient(emailMessageUri));
        }

        public void setSubjectFromUri(String emailMessageUri) {
            setSubject(EmailQRCodeParser.extractSubject(emailMessageUri));
        }

        public void setBodyFromUri(String emailMessageUri) {
            setBody(EmailQRCodeParser.extractBody(emailMessageUri));
        }
    }

    /**
     * Attaches the fixed diagnostics file as EXTRA_STREAM, with the subject taken from resources.
     * No recipient is set.
     */
    public Intent getDiagnosticsEmailIntent() {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // data type
        emailIntent.setType(EMAIL_TYPE);

        // adding diagnostics email subject
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.diagnostics_email_subject));

        // adding diagnostics data file, as a content URI that the mail app is allowed to read:
        // another app may not be handed a file:// URI
        final Uri filePath = FileProvider.getUriForFile(context, DIAGNOSTICS_FILE_AUTHORITY,
                new File(Uri.parse(LINK_READER_DIAGNOSTICS_FILE_PATH).getPath()));
        emailIntent.putExtra(Intent.EXTRA_STREAM, filePath);
        // Without this read grant the receiving mail app could not open the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // returning email intent
        return emailIntent;
    }

    public Intent createSendIntentForActionData(final PayoffAction.ActionData action) {
        return createIntent(getEmailFromActionData(action));
    }

    /**
     * Action data values are copied as given; validateToField is applied only on the QR path.
     */
    private Email getEmailFromActionData(final PayoffAction.ActionData action) {
        Email email = new Email();
        email.setRecipient(action.getTo());
        email.setBody(action.getMessage());
        email.setSubject(action.getSubject());
        return email;
    }

    private static class EmailQRCodeParser {
        /**
         * One shared extractor serves all the static parse methods.
         */
        private static PatternExtractor patternExtractor = new PatternExtractor();

        public static String extractRecipient(final String emailMessageUri) {
            // Structured messages are tried before plain mailto addresses. Text matching neither,
            // or a matched type whose pattern finds no recipient, falls through to the exception.
            if (QRCodeKnownTypes.EMAIL_MESSAGE.uriHasType(emailMessageUri, null)) {
                final Optional<String> extractedRecipient = patternExtractor.extractFirstMatchPattern(QrCodePattern.RECIPIENT.value, emailMessageUri);
                if (extractedRecipient.isPresent()) {
                    validateToField(extractedRecipient.get());
                    return extractedRecipient.get();
                }
            } else if (QRCodeKnownTypes.EMAIL_ADDRESS.uriHasType(emailMessageUri, null)) {
                final Optional<String> extractedRecipient = patternExtractor.extractFirstMatchPattern(MailToPattern.ADDRESS.value, emailMessageUri.trim());
                if (extractedRecipient.isPresent()) {
                    validateToField(extractedRecipient.get());
                    return extractedRecipient.get();
                }
            }

            throw new IllegalArgumentException(INVALID_EMAIL);
        }


        public static String extractSubject(final String emailMessageUri) {
            // Subject and body are optional: a missing field gives "" rather than an error.
            final Optional<String> extractedSubject = patternExtractor.extractFirstMatchPattern(QrCodePattern.SUBJECT.value, emailMessageUri);
            if (extractedSubject.isPresent()) {
                return extractedSubject.get();
            }
            return "";
        }

        public static String extractBody(final String emailMessageUri) {
            final Optional<String> extractedBody = patternExtractor.extractFirstMatchPattern(QrCodePattern.BODY.value, emailMessageUri);
            if (extractedBody.isPresent()) {
                return extractedBody.get();
            }
            return "";
        }

        enum QrCodePattern {
            RECIPIENT(".*to:([^\\\\;]*);.*"),
            SUBJECT(".*sub:([^\\\\;]*);.*"),
            BODY(".*body:([^\\\\;]*);.*");

            public final String value;

            QrCodePattern(String value) {
                this.value = value;
            }
        }

        enum MailToPattern {
            /**
             * No trailing semicolon is required, so the capture runs to the first semicolon,
             * backslash or end of text.
             */
            ADDRESS("(?i).*mailto:([^\\\\;]*).*");

            public final String value;

            MailToPattern(String value) {
                this.value = value;
            }
        }
    }

    public static void validateToField(final String recipient) throws IllegalArgumentException {
        final String[] emailRecipients = recipient.split(",");
        for (final String emailRecipient : emailRecipients) {
            final Matcher matcher = android.util.Patterns.EMAIL_ADDRESS.matcher(emailRecipient.trim());
            if (!matcher.matches())
                throw new IllegalArgumentException(INVALID_EMAIL);
        }
    }
}
