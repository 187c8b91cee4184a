/*
 * Defines the facemesh message, which holds a repeated Vector field (field 1) and a repeated float
 * field (field 2), and connects it to protobuf reflection. The static block builds the file
 * descriptor from its embedded serialized form plus VectorProto's descriptor. It then takes the
 * message descriptor and a field accessor table from it, and both the message and its Builder
 * share these. Bytes become a message through PARSER and the private parsing constructor, and go
 * back out through writeTo. The message has only getters, so every change goes through Builder,
 * whose buildPartial hands its lists to the new message.
 */
package net.melraro.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FacemeshProto {
    /**
     * Private so the outer class is never instantiated; it only holds the descriptor statics and
     * the nested types.
     */
    private FacemeshProto() {
    }

    /**
     * Widens to the Lite overload, whose body is empty, so calling this registers nothing.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Assigned exactly once, in the static block below, before anything can read it through
     * getDescriptor.
     */
    private static Descriptors.FileDescriptor descriptor;
    /**
     * Descriptor of the message at index 0 in the file; both getDescriptor methods and
     * Builder.getDescriptorForType return it.
     */
    private static final Descriptors.Descriptor facemeshDescriptor;
    /**
     * Shared by the message and Builder for reflective field access;
     * ensureFieldAccessorsInitialized finishes it on first use.
     */
    private static final GeneratedMessageV3.FieldAccessorTable fieldAccessorTable;

    static {
        // Serialized form of facemesh.proto, which depends on vector.proto
        String[] descriptorData = {"\n\016facemesh.proto\032\fvector.proto\"4\n\bfacemesh\022\030\n\007Vertexs\030\001 \003(\0132\007.Vector\022\016\n\006matrix\030\002 \003(\002B\017B\rFacemeshProto"};
        // The dependency array must hold VectorProto's descriptor because field 1 is typed Vector;
        // calling VectorProto.getDescriptor here also forces that class to initialize first.
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{VectorProto.getDescriptor()});
        // Index 0 assumes facemesh is the first message type declared in the descriptor.
        facemeshDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        // The runtime derives reflective accessor method names from these strings, in field-number
        // order, so they must match the getter and setter names defined below.
        fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(facemeshDescriptor, new String[]{"Vertexs", "Matrix",});
        // The result is discarded; the call only ensures VectorProto is initialized.
        VectorProto.getDescriptor();
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read-only view that both the message and its Builder implement, so code can read fields from
     * either one without knowing which it holds.
     */
    public interface facemeshOrBuilder extends MessageOrBuilder {

        VectorProto.Vector getVertexs(int index);

        VectorProto.VectorOrBuilder getVertexsOrBuilder(int index);

        float getMatrix(int index);

        List<VectorProto.Vector> getVertexsList();

        List<? extends VectorProto.VectorOrBuilder> getVertexsOrBuilderList();

        int getVertexsCount();

        List<Float> getMatrixList();

        int getMatrixCount();
    }

    public static final class facemesh extends GeneratedMessageV3 implements facemeshOrBuilder {
        private static final long serialVersionUID = 0L;
        /**
         * Wire tags follow (field << 3) | wireType: field 1 length-delimited gives 10, field 2
         * length-delimited (packed) gives 18, and field 2 fixed32 gives 21. These values are the
         * switch cases in the parsing constructor.
         */
        public static final int VERTEXS_FIELD_NUMBER = 1;
        public static final int MATRIX_FIELD_NUMBER = 2;

        /**
         * Memo for isInitialized: -1 means not yet computed and 1 means true; this class never
         * stores 0.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Once construction finishes this is either the shared empty list or an unmodifiable
         * wrapper, so the message cannot be altered through its getters.
         */
        private List<VectorProto.Vector> vertexs_;
        private Internal.FloatList matrix_;

        /**
         * Leaves vertexs_ and matrix_ unset; Builder.buildPartial assigns both right after calling
         * this.
         */
        private facemesh(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Used for DEFAULT_INSTANCE and as the first step of the parsing constructor, so fields
         * that never appear in the input keep these shared empty lists.
         */
        private facemesh() {
            this.vertexs_ = Collections.emptyList();
            this.matrix_ = emptyFloatList();
        }

        /**
         * Lets the runtime create an empty instance without reaching the private constructor
         * itself.
         */
        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new facemesh();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Reads tags until readTag returns 0 at end of input, or until parseUnknownField reports
         * an end-group tag. Repeated occurrences of either field are appended in wire order.
         */
        private facemesh(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // A null registry is rejected before any input is read.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            // Bit 0x1 records that vertexs_ now refers to a private ArrayList, and bit 0x2 that
            // matrix_ refers to a new FloatList. Only replaced lists are frozen at the end; the
            // shared empty defaults are left alone.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Field 1: the first occurrence swaps the shared empty list for a
                            // growable one before appending.
                            case 10:
                                if ((mutable_bitField0_ & 0x1) == 0) {
                                    this.vertexs_ = new ArrayList();
                                    mutable_bitField0_ |= 0x1;
                                }
                                this.vertexs_.add(input.readMessage(VectorProto.Vector.PARSER, extensionRegistry));
                                break;
                            case 18:
                                // packed matrix values
                                int length = input.pushLimit(input.readRawVarint32());
                                // A new list is allocated only when the packed run holds bytes, so
                                // a zero-length run leaves matrix_ as the shared empty list.
                                if ((mutable_bitField0_ & 0x2) == 0 &&
                                        input.getBytesUntilLimit() > 0) {
                                    this.matrix_ = newFloatList();
                                    mutable_bitField0_ |= 0x2;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    this.matrix_.addFloat(input.readFloat());
                                }
                                input.popLimit(length);
                                break;
                            // Accepting the unpacked form beside the packed one lets either
                            // encoding parse. Values from both forms land in the same list in the
                            // order they arrive.
                            case 21:
                                // single unpacked matrix value
                                if ((mutable_bitField0_ & 0x2) == 0) {
                                    this.matrix_ = newFloatList();
                                    mutable_bitField0_ |= 0x2;
                                }
                                this.matrix_.addFloat(input.readFloat());
                                break;
                            default:
                                // Unrecognized fields are kept in unknownFields so that writeTo
                                // and equals include them. A false return, meaning an end-group
                                // tag, stops the loop.
                                if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                    done = true;
                                break;
                        }
                        continue;
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly filled message so callers such as Builder.mergeFrom
                        // can still recover whatever was read.
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        // Any other I/O failure is wrapped the same way, so this constructor only
                        // throws InvalidProtocolBufferException.
                        throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    // On failure, the lists gathered so far are frozen before rethrowing, so the
                    // unfinished message attached above is immutable too.
                    if ((mutable_bitField0_ & 0x1) != 0)
                        this.vertexs_ = Collections.unmodifiableList(this.vertexs_);
                    if ((mutable_bitField0_ & 0x2) != 0)
                        this.matrix_.makeImmutable();
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw e;
                }
            }
            // Normal completion does the same freezing, after which the message never changes.
            if ((mutable_bitField0_ & 0x1) != 0)
                this.vertexs_ = Collections.unmodifiableList(this.vertexs_);
            if ((mutable_bitField0_ & 0x2) != 0)
                this.matrix_.makeImmutable();
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FacemeshProto.facemeshDescriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            // The accessor table is finished lazily, and the call is repeated on each reflective
            // access.
            return FacemeshProto.fieldAccessorTable.ensureFieldAccessorsInitialized(FacemeshProto.facemesh.class, FacemeshProto.facemesh.Builder.class);
        }

        public List<VectorProto.Vector> getVertexsList() {
            // Returned without copying; this is safe for callers only because the constructors
            // leave the list unmodifiable.
            return this.vertexs_;
        }

        public List<? extends VectorProto.VectorOrBuilder> getVertexsOrBuilderList() {
            // The same list serves as the OrBuilder list, since each Vector is its own
            // VectorOrBuilder.
            return this.vertexs_;
        }

        public int getVertexsCount() {
            return this.vertexs_.size();
        }

        public VectorProto.Vector getVertexs(int index) {
            // An index outside 0..getVertexsCount()-1 throws IndexOutOfBoundsException from the
            // list.
            return this.vertexs_.get(index);
        }

        public VectorProto.VectorOrBuilder getVertexsOrBuilder(int index) {
            return this.vertexs_.get(index);
        }

        public List<Float> getMatrixList() {
            // The FloatList is exposed as List<Float>, so element reads box; getMatrix(int) avoids
            // the boxing.
            return this.matrix_;
        }

        public int getMatrixCount() {
            return this.matrix_.size();
        }

        public float getMatrix(int index) {
            return this.matrix_.getFloat(index);
        }

        /**
         * The message has no required fields, so the check always ends true and the memo only
         * saves repeating it.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
                return true;
            if (isInitialized == 0)
                return false;
            this.memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Fields are written in number order, with unknown fields last. Each float goes out
         * unpacked with its own tag 21, even if it was read packed, so the output bytes can differ
         * from the input while the values stay the same.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < this.vertexs_.size(); i++)
                output.writeMessage(1, this.vertexs_.get(i));
            for (int i = 0; i < this.matrix_.size(); i++)
                output.writeFloat(2, this.matrix_.getFloat(i));
            this.unknownFields.writeTo(output);
        }

        /**
         * Memoized in memoizedSize, where -1 means not computed. The sum must match what writeTo
         * emits, byte for byte.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1)
                return size;
            size = 0;
            for (int i = 0; i < this.vertexs_.size(); i++)
                size += CodedOutputStream.computeMessageSize(1, this.vertexs_.get(i));
            // each matrix value is a 4-byte float plus a 1-byte tag
            int j = size + 4 * getMatrixList().size();
            j += 1 * getMatrixList().size();
            j += this.unknownFields.getSerializedSize();
            this.memoizedSize = j;
            return j;
        }

        /**
         * Two facemesh messages are equal only if the vertex lists, the float lists and the
         * unknown fields all match; any other object type falls back to the superclass check.
         */
        public boolean equals(Object obj) {
            if (obj == this)
                return true;
            if (!(obj instanceof FacemeshProto.facemesh))
                return super.equals(obj);
            FacemeshProto.facemesh other = (FacemeshProto.facemesh) obj;
            if (!getVertexsList().equals(other.getVertexsList()))
                return false;
            if (!getMatrixList().equals(other.getMatrixList()))
                return false;
            if (!this.unknownFields.equals(other.unknownFields))
                return false;
            return true;
        }

        /**
         * Memoized in memoizedHashCode, where 0 means not yet computed. A field is mixed in only
         * when it is non-empty, together with its field number, so vertices alone give ((779 +
         * descriptorHash) * 37 + 1) * 53 + listHash before the unknown-field step.
         */
        public int hashCode() {
            if (this.memoizedHashCode != 0)
                return this.memoizedHashCode;
            int hash = 779;
            hash += getDescriptor().hashCode();
            if (getVertexsCount() > 0) {
                hash = hash * 37 + 1;
                hash = hash * 53 + getVertexsList().hashCode();
            }
            if (getMatrixCount() > 0) {
                hash = hash * 37 + 2;
                hash = hash * 53 + getMatrixList().hashCode();
            }
            hash = hash * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        /**
         * Each parseFrom overload delegates to PARSER. The byte-based ones throw
         * InvalidProtocolBufferException, while the stream-based ones go through the
         * GeneratedMessageV3 helpers and declare IOException.
         */
        public static FacemeshProto.facemesh parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (FacemeshProto.facemesh) PARSER.parseFrom(data);
        }

        public static FacemeshProto.facemesh parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (FacemeshProto.facemesh) PARSER.parseFrom(data, extensionRegistry);
        }

        public static FacemeshProto.facemesh parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (FacemeshProto.facemesh) PARSER.parseFrom(data);
        }

        public static FacemeshProto.facemesh parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static FacemeshProto.facemesh parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static FacemeshProto.facemesh parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static FacemeshProto.facemesh parseFrom(InputStream input) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static FacemeshProto.facemesh parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then only that many bytes, so several messages can be
         * read one after another from the same stream.
         */
        public static FacemeshProto.facemesh parseDelimitedFrom(InputStream input) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static FacemeshProto.facemesh parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static FacemeshProto.facemesh parseFrom(CodedInputStream input) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static FacemeshProto.facemesh parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (FacemeshProto.facemesh) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            // The default instance's toBuilder yields an empty Builder without any merge step.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(FacemeshProto.facemesh prototype) {
            // Copies the prototype's fields into a fresh Builder through mergeFrom.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            // The default instance holds nothing, so the merge is skipped for it.
            return (this == DEFAULT_INSTANCE) ? new Builder() : (new Builder()).mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            // The parent receives change notifications when this Builder is nested inside another
            // builder.
            Builder builder = new Builder(parent);
            return builder;
        }

        public static FacemeshProto.facemesh getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Both lists are shared empty ones; every newBuilder call and every equality check against
         * the default relies on this single instance.
         */
        private static final FacemeshProto.facemesh DEFAULT_INSTANCE = new FacemeshProto.facemesh();

        public static Parser<facemesh> parser() {
            return PARSER;
        }

        @Deprecated
        public static final Parser<facemesh> PARSER = new AbstractParser<facemesh>() {
            public FacemeshProto.facemesh parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new FacemeshProto.facemesh(input, extensionRegistry);
            }
        };

        public Parser<facemesh> getParserForType() {
            return PARSER;
        }

        public FacemeshProto.facemesh getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Bit 0 of bitField0_ means vertexs_ is a Builder-owned ArrayList, and bit 1 means matrix_
         * is a Builder-owned mutable copy. While a bit is clear, the list may be shared with a
         * message and is copied before any write. Once vertexsBuilder_ exists, vertexs_ is null
         * and every vertex method goes through vertexsBuilder_.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements FacemeshProto.facemeshOrBuilder {
            private int bitField0_;

            private List<VectorProto.Vector> vertexs_ = Collections.emptyList();
            /**
             * Stays null until a nested Vector builder is requested, or until
             * alwaysUseFieldBuilders forces it.
             */
            private RepeatedFieldBuilderV3<VectorProto.Vector, VectorProto.Vector.Builder, VectorProto.VectorOrBuilder> vertexsBuilder_;

            /**
             * Starts as the shared empty list, with bit 1 clear.
             */
            private Internal.FloatList matrix_ = facemesh.emptyFloatList();

            public static final Descriptors.Descriptor getDescriptor() {
                return FacemeshProto.facemeshDescriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return FacemeshProto.fieldAccessorTable.ensureFieldAccessorsInitialized(FacemeshProto.facemesh.class, FacemeshProto.facemesh.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * alwaysUseFieldBuilders is a runtime-wide flag in GeneratedMessageV3; when it is
             * true, the vertex field builder is created at construction.
             */
            private void maybeForceBuilderInitialization() {
                if (FacemeshProto.facemesh.alwaysUseFieldBuilders)
                    getVertexsFieldBuilder();
            }

            /**
             * 0xFFFFFFFE clears bit 0 and 0xFFFFFFFD clears bit 1, so the next write to either
             * field copies first. An existing field builder is cleared in place rather than
             * discarded.
             */
            public Builder clear() {
                super.clear();
                if (this.vertexsBuilder_ == null) {
                    this.vertexs_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                } else {
                    this.vertexsBuilder_.clear();
                }
                this.matrix_ = facemesh.emptyFloatList();
                this.bitField0_ &= 0xFFFFFFFD;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return FacemeshProto.facemeshDescriptor;
            }

            public FacemeshProto.facemesh getDefaultInstanceForType() {
                return FacemeshProto.facemesh.getDefaultInstance();
            }

            /**
             * Since isInitialized is always true, the exception branch is never taken for this
             * type.
             */
            public FacemeshProto.facemesh build() {
                FacemeshProto.facemesh result = buildPartial();
                if (!result.isInitialized())
                    throw newUninitializedMessageException(result);
                return result;
            }

            /**
             * The lists are handed to the result without copying. The ownership bits are then
             * cleared, so a later edit in this Builder copies first and the built message stays
             * unchanged. For example, after addMatrix(1f) then build, a following addMatrix(2f)
             * works on a new copy while the message keeps [1.0].
             */
            public FacemeshProto.facemesh buildPartial() {
                facemesh result = new facemesh(this);
                int from_bitField0_ = this.bitField0_;
                if (this.vertexsBuilder_ == null) {
                    if ((this.bitField0_ & 0x1) != 0) {
                        this.vertexs_ = Collections.unmodifiableList(this.vertexs_);
                        this.bitField0_ &= 0xFFFFFFFE;
                    }
                    result.vertexs_ = this.vertexs_;
                } else {
                    result.vertexs_ = this.vertexsBuilder_.build();
                }
                if ((this.bitField0_ & 0x2) != 0) {
                    // Freezes the list that the message now shares with this Builder.
                    this.matrix_.makeImmutable();
                    this.bitField0_ &= 0xFFFFFFFD;
                }
                result.matrix_ = this.matrix_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                // This and the following overrides only narrow the return type to Builder for call
                // chaining.
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                // A facemesh is merged through the typed overload; any other Message is merged
                // reflectively by the superclass.
                if (other instanceof FacemeshProto.facemesh)
                    return mergeFrom((FacemeshProto.facemesh) other);
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(FacemeshProto.facemesh other) {
                // Merging the default instance changes nothing, so it returns early, before
                // onChanged.
                if (other == FacemeshProto.facemesh.getDefaultInstance())
                    return this;
                if (this.vertexsBuilder_ == null) {
                    // Non-empty vertices are appended. If this Builder's list is empty, it simply
                    // adopts the other's immutable list with bit 0 cleared, so the copy is made
                    // only on a later write.
                    if (!other.vertexs_.isEmpty()) {
                        if (this.vertexs_.isEmpty()) {
                            this.vertexs_ = other.vertexs_;
                            this.bitField0_ &= 0xFFFFFFFE;
                        } else {
                            ensureVertexsIsMutable();
                            this.vertexs_.addAll(other.vertexs_);
                        }
                        onChanged();
                    }
                } else if (!other.vertexs_.isEmpty()) {
                    // An empty field builder is discarded so the other's list can be adopted
                    // without copying; it is recreated only when alwaysUseFieldBuilders demands
                    // it.
                    if (this.vertexsBuilder_.isEmpty()) {
                        this.vertexsBuilder_.dispose();
                        this.vertexsBuilder_ = null;
                        this.vertexs_ = other.vertexs_;
                        this.bitField0_ &= 0xFFFFFFFE;
                        this.vertexsBuilder_ = FacemeshProto.facemesh.alwaysUseFieldBuilders ? getVertexsFieldBuilder() : null;
                    } else {
                        this.vertexsBuilder_.addAllMessages(other.vertexs_);
                    }
                }
                // Floats follow the same rule: adopt the other's list when this one is empty,
                // otherwise copy and append.
                if (!other.matrix_.isEmpty()) {
                    if (this.matrix_.isEmpty()) {
                        this.matrix_ = other.matrix_;
                        this.bitField0_ &= 0xFFFFFFFD;
                    } else {
                        ensureMatrixIsMutable();
                        this.matrix_.addAll(other.matrix_);
                    }
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                // Called even when only unknown fields were merged, so the parent builder is
                // always notified.
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                // No required fields exist, so a partially filled Builder still counts as
                // initialized.
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                facemesh parsedMessage = null;
                try {
                    parsedMessage = (facemesh) PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // When parsing fails, the partly read message is taken from the exception. The
                    // finally block merges it before the underlying IOException propagates, so the
                    // Builder keeps whatever was read.
                    parsedMessage = (facemesh) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null)
                        mergeFrom(parsedMessage);
                }
                return this;
            }

            /**
             * Copy-on-write: the list is copied into an ArrayList only while bit 0 is clear, and
             * the bit is then set so later writes reuse that copy.
             */
            private void ensureVertexsIsMutable() {
                if ((this.bitField0_ & 0x1) == 0) {
                    this.vertexs_ = new ArrayList(this.vertexs_);
                    this.bitField0_ |= 0x1;
                }
            }

            public List<VectorProto.Vector> getVertexsList() {
                // Returns a read-only view; changes must go through the add, set and remove
                // methods so that onChanged fires.
                if (this.vertexsBuilder_ == null)
                    return Collections.unmodifiableList(this.vertexs_);
                return this.vertexsBuilder_.getMessageList();
            }

            public int getVertexsCount() {
                if (this.vertexsBuilder_ == null)
                    return this.vertexs_.size();
                return this.vertexsBuilder_.getCount();
            }

            public VectorProto.Vector getVertexs(int index) {
                if (this.vertexsBuilder_ == null)
                    return this.vertexs_.get(index);
                return (VectorProto.Vector) this.vertexsBuilder_.getMessage(index);
            }

            /**
             * In list mode a null value throws NullPointerException. An index outside the current
             * size throws IndexOutOfBoundsException.
             */
            public Builder setVertexs(int index, VectorProto.Vector value) {
                if (this.vertexsBuilder_ == null) {
                    if (value == null)
                        throw new NullPointerException();
                    ensureVertexsIsMutable();
                    this.vertexs_.set(index, value);
                    onChanged();
                } else {
                    this.vertexsBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setVertexs(int index, VectorProto.Vector.Builder builderForValue) {
                // The nested builder is built right away, so later edits to builderForValue do not
                // reach this Builder.
                if (this.vertexsBuilder_ == null) {
                    ensureVertexsIsMutable();
                    this.vertexs_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    this.vertexsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addVertexs(VectorProto.Vector value) {
                if (this.vertexsBuilder_ == null) {
                    if (value == null)
                        throw new NullPointerException();
                    ensureVertexsIsMutable();
                    this.vertexs_.add(value);
                    onChanged();
                } else {
                    this.vertexsBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addVertexs(int index, VectorProto.Vector value) {
                if (this.vertexsBuilder_ == null) {
                    if (value == null)
                        throw new NullPointerException();
                    ensureVertexsIsMutable();
                    // Inserts at index, shifting later elements up; index may equal the count to
                    // append.
                    this.vertexs_.add(index, value);
                    onChanged();
                } else {
                    this.vertexsBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addVertexs(VectorProto.Vector.Builder builderForValue) {
                if (this.vertexsBuilder_ == null) {
                    ensureVertexsIsMutable();
                    this.vertexs_.add(builderForValue.build());
                    onChanged();
                } else {
                    this.vertexsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addVertexs(int index, VectorProto.Vector.Builder builderForValue) {
                if (this.vertexsBuilder_ == null) {
                    ensureVertexsIsMutable();
                    this.vertexs_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    this.vertexsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public Builder addAllVertexs(Iterable<? extends VectorProto.Vector> values) {
                if (this.vertexsBuilder_ == null) {
                    ensureVertexsIsMutable();
                    // Appends the values in iteration order, after making sure this Builder owns
                    // the list.
                    AbstractMessageLite.Builder.addAll(values, this.vertexs_);
                    onChanged();
                } else {
                    this.vertexsBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearVertexs() {
                if (this.vertexsBuilder_ == null) {
                    // Resets to the shared empty list instead of clearing, since the current list
                    // may be shared with a built message.
                    this.vertexs_ = Collections.emptyList();
                    this.bitField0_ &= 0xFFFFFFFE;
                    onChanged();
                } else {
                    this.vertexsBuilder_.clear();
                }
                return this;
            }

            public Builder removeVertexs(int index) {
                if (this.vertexsBuilder_ == null) {
                    ensureVertexsIsMutable();
                    // Removing shifts later elements down, and an out-of-range index throws.
                    this.vertexs_.remove(index);
                    onChanged();
                } else {
                    this.vertexsBuilder_.remove(index);
                }
                return this;
            }

            public VectorProto.Vector.Builder getVertexsBuilder(int index) {
                // Switches the Builder permanently into field-builder mode. Edits made through the
                // returned nested builder are reflected here.
                return (VectorProto.Vector.Builder) getVertexsFieldBuilder().getBuilder(index);
            }

            public VectorProto.VectorOrBuilder getVertexsOrBuilder(int index) {
                if (this.vertexsBuilder_ == null)
                    return this.vertexs_.get(index);
                return (VectorProto.VectorOrBuilder) this.vertexsBuilder_.getMessageOrBuilder(index);
            }

            public List<? extends VectorProto.VectorOrBuilder> getVertexsOrBuilderList() {
                if (this.vertexsBuilder_ != null)
                    return this.vertexsBuilder_.getMessageOrBuilderList();
                return Collections.unmodifiableList(this.vertexs_);
            }

            public VectorProto.Vector.Builder addVertexsBuilder() {
                // Appends a nested builder seeded from the default Vector and returns it for
                // editing.
                return (VectorProto.Vector.Builder) getVertexsFieldBuilder().addBuilder(
                        VectorProto.Vector.getDefaultInstance());
            }

            public VectorProto.Vector.Builder addVertexsBuilder(int index) {
                return (VectorProto.Vector.Builder) getVertexsFieldBuilder().addBuilder(index, VectorProto.Vector.getDefaultInstance());
            }

            public List<VectorProto.Vector.Builder> getVertexsBuilderList() {
                return getVertexsFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<VectorProto.Vector, VectorProto.Vector.Builder, VectorProto.VectorOrBuilder> getVertexsFieldBuilder() {
                if (this.vertexsBuilder_ == null) {
                    // The current list and its ownership bit are handed to RepeatedFieldBuilderV3,
                    // along with the parent for change notifications and the Builder's clean
                    // state.
                    this.vertexsBuilder_ = new RepeatedFieldBuilderV3(this.vertexs_, ((this.bitField0_ & 0x1) != 0), getParentForChildren(), isClean());

                    // Nulling vertexs_ ensures nothing reads the stale list now that the field
                    // builder owns the data.
                    this.vertexs_ = null;
                }
                return this.vertexsBuilder_;
            }

            private void ensureMatrixIsMutable() {
                if ((this.bitField0_ & 0x2) == 0) {
                    // mutableCopy gives this Builder its own list, so a list shared with a built
                    // message is never changed.
                    this.matrix_ = facemesh.mutableCopy(this.matrix_);
                    this.bitField0_ |= 0x2;
                }
            }

            public List<Float> getMatrixList() {
                // While bit 1 is set the Builder still mutates the list, so callers get a
                // read-only view. Otherwise the list is shared and is returned directly.
                return ((this.bitField0_ & 0x2) != 0) ? Collections.unmodifiableList(this.matrix_) : this.matrix_;
            }

            public int getMatrixCount() {
                return this.matrix_.size();
            }

            public float getMatrix(int index) {
                return this.matrix_.getFloat(index);
            }

            public Builder setMatrix(int index, float value) {
                // The list is made mutable first; an index outside the current size throws.
                ensureMatrixIsMutable();
                this.matrix_.setFloat(index, value);
                onChanged();
                return this;
            }

            public Builder addMatrix(float value) {
                ensureMatrixIsMutable();
                this.matrix_.addFloat(value);
                onChanged();
                return this;
            }

            public Builder addAllMatrix(Iterable<? extends Float> values) {
                // Appends in iteration order onto this Builder's own copy.
                ensureMatrixIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.matrix_);
                onChanged();
                return this;
            }

            public Builder clearMatrix() {
                // Resets to the shared empty list and clears bit 1, so the next write allocates a
                // fresh copy.
                this.matrix_ = facemesh.emptyFloatList();
                this.bitField0_ &= 0xFFFFFFFD;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                // setUnknownFields replaces the whole unknown-field set; mergeUnknownFields below
                // combines the given set with the current one.
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
