/*
 * Describes one conversation taken from a getConMeta reply: its name, doc, type, permissions,
 * declared exceptions, and Binson schemas for the request, response and event.
 * createFromGetConMetaResponse loads the reply into a private builder and turns the flat exception
 * list into name and doc pairs. build then hands the builder to the constructor, which copies the
 * builder's lists. Accessors return new lists and the result of Binson.copy(), so callers do not
 * share the stored values.
 */
package com.assaabloy.stg.aadcp.thingrpc.client;

import com.assaabloy.stg.aadcp.thingrpc.common.ConType;
import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetConMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.binson.Binson;

public class ConSpec {

    private final String name;
    private final String doc;
    private final String type;
    private final List<String> permissions;
    private final List<ExceptionSpec> exceptions;
    private final Binson res;
    private final Binson req;
    private final Binson event;

    ConSpec(ConSpecBuilder builder) {
        this.name = builder.name;
        this.doc = builder.doc;
        this.type = builder.type;
        // The spec keeps its own lists, so changing the builder after build does not affect it.
        this.permissions = new ArrayList<String>(builder.permissions);
        this.exceptions = new ArrayList<ExceptionSpec>(builder.exceptions);
        this.res = builder.res;
        this.req = builder.req;
        this.event = builder.event;
    }

    public String name() {
        return name;
    }

    public String typeAsString() {
        return type;
    }

    /**
     * The type is parsed from the stored string on each call rather than at construction.
     */
    public ConType type() {
        return ConType.fromString(typeAsString());
    }

    public String doc() {
        return doc;
    }

    public List<String> permissions() {
        return new ArrayList<>(permissions);
    }

    public List<ExceptionSpec> exceptions() {
        return new ArrayList<>(exceptions);
    }

    /**
     * req, res and event are stored exactly as the builder received them; if one was null, its
     * accessor throws NullPointerException when copy() is called.
     */
    public Binson req() {
        return req.copy();
    }

    public Binson res() {
        return res.copy();
    }

    public Binson event() {
        return event.copy();
    }

    public static ConSpec createFromGetConMetaResponse(GetConMeta.Response response) {
        ConSpecBuilder builder = ConSpecBuilder.builder()
                .name(response.getName())
                .doc(response.getDoc())
                .type(response.getType())
                .permissions(response.getPermissions())
                .res(response.getRes())
                .req(response.getReq())
                .event(response.getEvent());
        // exceptions come as alternating name and doc entries
        ListIterator<String> it = response.getExceptions().listIterator();
        // Entries are read in pairs, first the name and then the doc. For example, [Denied, no
        // access, Busy] yields Denied with doc "no access" and Busy with an empty doc, because a
        // trailing name without a pair gets an empty doc.
        while (it.hasNext()) {
            String name = it.next();
            String doc = "";
            if (it.hasNext()) {
                doc = it.next();
            }
            ExceptionSpec e = new ExceptionSpec(name, doc);
            builder.exception(e);
        }
        return builder.build();
    }

    /**
     * Name and doc pair for one declared exception; its constructor can only be called within this
     * package.
     */
    public static final class ExceptionSpec {
        private final String name;
        private final String doc;


        ExceptionSpec(String name, String doc) {
            this.name = name;
            this.doc = doc;
        }

        public String name() {
            return name;
        }

        public String doc() {
            return doc;
        }

    }

    /**
     * Private collector used only by createFromGetConMetaResponse. The instance initializer gives
     * each builder empty lists that permissions and exception then add to.
     */
    private static final class ConSpecBuilder {
        private String name;
        private String doc;
        private String type;
        private final List<String> permissions;
        private final List<ExceptionSpec> exceptions;
        private Binson res;
        private Binson req;
        private Binson event;

        {
            this.permissions = new ArrayList<String>();
            this.exceptions = new ArrayList<ExceptionSpec>();
        }

        public static ConSpecBuilder builder() {
            return new ConSpecBuilder();
        }

        ConSpecBuilder name(String name) {
            this.name = name;
            return this;
        }

        ConSpecBuilder doc(String doc) {
            this.doc = doc;
            return this;
        }

        ConSpecBuilder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Null permissions are skipped, which leaves the list empty; repeated calls add to the
         * list rather than replacing it.
         */
        ConSpecBuilder permissions(List<String> permissions) {
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
            return this;
        }

        ConSpecBuilder exception(ExceptionSpec exception) {
            this.exceptions.add(exception);
            return this;
        }

        ConSpecBuilder res(Binson res) {
            this.res = res;
            return this;
        }

        ConSpecBuilder req(Binson req) {
            this.req = req;
            return this;
        }

        ConSpecBuilder event(Binson event) {
            this.event = event;
            return this;
        }

        ConSpec build() {
            return new ConSpec(this);
        }

    }

}
