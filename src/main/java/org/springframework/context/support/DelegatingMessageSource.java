package org.springframework.context.support;

import java.util.Locale;

import org.springframework.context.HierarchicalMessageSource;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.NoSuchMessageException;

/**
 * Empty {@link MessageSource} that delegates all calls to the parent
 * MessageSource. If no parent is available, it simply won't resolve any
 * message.
 * 
 * <p>
 * Used as placeholder by {@link AbstractApplicationContext}, if the context
 * doesn't define its own MessageSource. Not intended for direct use in
 * applications.
 * 
 * <p>
 * The getMessage methods are woven with
 * {@link org.renlevan.stats.client.MessageSourceStatsAspect}, which counts the
 * requested message codes.
 * 
 */
public class DelegatingMessageSource extends MessageSourceSupport implements HierarchicalMessageSource {

	/**
	 * While this is null, only default messages resolve.
	 */
	private MessageSource parentMessageSource;

	public void setParentMessageSource(final MessageSource parent) {
		this.parentMessageSource = parent;
	}

	public MessageSource getParentMessageSource() {
		return this.parentMessageSource;
	}

	public String getMessage(
			final String code, final Object[] args, final String defaultMessage, final Locale locale) {
		if (this.parentMessageSource != null) {
			return this.parentMessageSource.getMessage(code, args, defaultMessage, locale);
		}
		else {
			// With no parent, the default message is rendered with the given args and locale.
			return renderDefaultMessage(defaultMessage, args, locale);
		}
	}

	public String getMessage(
			final String code, final Object[] args, final Locale locale) throws NoSuchMessageException {
		if (this.parentMessageSource != null) {
			return this.parentMessageSource.getMessage(code, args, locale);
		}
		else {
			// With no parent and no default message, every code-only lookup fails.
			throw new NoSuchMessageException(code, locale);
		}
	}

	public String getMessage(final MessageSourceResolvable resolvable, final Locale locale)
			throws NoSuchMessageException {
		if (this.parentMessageSource != null) {
			return this.parentMessageSource.getMessage(resolvable, locale);
		}
		else if (resolvable.getDefaultMessage() != null) {
			return renderDefaultMessage(resolvable.getDefaultMessage(), resolvable.getArguments(), locale);
		}
		else {
			String[] codes = resolvable.getCodes();
			// The exception names the first code, or null when the resolvable has no codes.
			String code = (codes != null && codes.length > 0 ? codes[0] : null);
			throw new NoSuchMessageException(code, locale);
		}
	}

}
