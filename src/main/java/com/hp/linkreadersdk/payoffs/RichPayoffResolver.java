/*
 * Resolves two kinds of structured payload. A ResolverResult with a simple payoff becomes a
 * WebPayoff when its URL matches Android's web URL pattern; one with a rich payoff returns that
 * payoff after RichPayoffValidator checks it. A raw Payoff.RichPayoff is copied into a new
 * LayoutPayoff. Each action in it that names an icon id gets its icon from the
 * IconRepositoryService found through the Injector object graph. Failures reach PayoffFactory's
 * caller as PayoffParseException or PayoffError2.
 */
package com.hp.linkreadersdk.payoffs;

import android.util.Patterns;

import androidx.annotation.Nullable;

import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.coins.icon.Icon;
import com.hp.linkreadersdk.coins.icon.IconRepositoryService;
import com.hp.linkreadersdk.coins.payoff.Payoff;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.ResolverResult;
import com.hp.linkreadersdk.coins.payoff.UnsupportedContentTypeException;
import com.hp.linkreadersdk.coins.payoff.validator.InvalidRichPayoffException;
import com.hp.linkreadersdk.coins.payoff.validator.RichPayoffValidator;
import com.hp.linkreadersdk.coins.payoff.validator.UnsupportedRichPayoffVersionException;
import com.hp.linkreadersdk.payload.TriggerType;

import java.util.List;

public class RichPayoffResolver implements PayoffResolver {

    private IconRepositoryService iconRepository;
    private RichPayoffValidator validator;

    public RichPayoffResolver() {
        this.validator = new RichPayoffValidator();
    }

    @Override
    public boolean canHandle(Object payloadData) {
        return payloadData instanceof Payoff.RichPayoff || payloadData instanceof ResolverResult;
    }

    @Override
    public com.hp.linkreadersdk.payoff.Payoff resolve(Object payloadData, TriggerType source) throws PayoffError2, PayoffParseException {
        // Every failure in this block becomes a fresh PayoffParseException, including the
        // PayoffParseException thrown inside it and any runtime exception; the one exception is an
        // unsupported rich payoff version, which becomes PayoffError2.
        if (payloadData instanceof ResolverResult) {
            try {
                ResolverResult result = (ResolverResult) payloadData;
                if (result.isSimplePayoff()) {
                    String url = result.getPayoff().getURL();
                    // matches() requires the whole string to fit the pattern, so a URL followed by
                    // a space and more text is rejected.
                    if(Patterns.WEB_URL.matcher(url).matches()){
                        return new WebPayoff(url, source);
                    }
                    throw new PayoffParseException();
                } else if(result.isRichPayoff()){
                    validator.validatePayoff(result.getPayoff().getLrRichPayoff());
                    return result.getPayoff().getLrRichPayoff();
                } else throw new PayoffParseException();
            } catch (InvalidRichPayoffException e) {
                 throw new PayoffParseException();
            } catch (UnsupportedRichPayoffVersionException e) {
                throw new PayoffError2();
            } catch (Throwable e) {
                 throw new PayoffParseException();
            }
        }else if(payloadData instanceof Payoff.RichPayoff) {
            com.hp.linkreadersdk.payoff.Payoff layoutPayoff = buildRichPayoff(payloadData,source);
            // buildRichPayoff returns null only when the content type is unsupported.
            if (layoutPayoff == null) throw new PayoffError2();
            return layoutPayoff;
        }

        return null;
    }

    @Nullable
    private com.hp.linkreadersdk.payoff.Payoff buildRichPayoff(Object payloadData, TriggerType source) {
        Payoff.RichPayoff richPayoff = (Payoff.RichPayoff) payloadData;
        LayoutPayoff payoff = null ;
        if (richPayoff != null) {
            payoff = new LayoutPayoff(source);
            payoff.setLabel(richPayoff.getLabel());
            payoff.setAnalyticId(richPayoff.getAnalyticId());
            payoff.setActions(richPayoff.getActions());
            payoff.setData(richPayoff.getDeserializedData().getData());
            // Icons are resolved before the name is set, so the repository is queried even when
            // the content type then turns out unsupported and the payoff is discarded.
            resolveIcons(payoff.getActions());
            try {
                payoff.setName(richPayoff.getContentType().label);
            } catch (UnsupportedContentTypeException e) {
                e.printStackTrace();
                return null;
            }
        }
        return payoff;
    }

    private void resolveIcons(List<PayoffAction> actions) {
        for (PayoffAction action : actions) {
            // Actions with no icon, or with an icon that has no id, keep what they have; an
            // IllegalStateException from the lookup swaps in an empty Icon rather than failing the
            // payoff.
            if (action.getIcon() != null && action.getIcon().getId() != null) {
                try {
                    action.setIcon(fetchIcon(action));
                } catch (IllegalStateException e) {
                    action.setIcon(new Icon());
                }
            }
        }
    }

    private Icon fetchIcon(PayoffAction action) {
        // The service is looked up from the object graph on every call, and the field is
        // overwritten each time.
        iconRepository = Injector.getObjectGraph().get(IconRepositoryService.class);
        return iconRepository.getIconById(action.getIcon().getId());
    }
}
