/*
 * Defines the protobuf message Result, which has three fields named Code, Info and MgID: two
 * unsigned 32-bit integers and one UTF-8 string. Common's static initializer builds the file
 * descriptor from serialized descriptor data, then derives the Result descriptor and a reflection
 * accessor table that Result and its Builder both read. A Result never changes once built. Values
 * enter through Builder setters or through the private stream-reading constructor behind PARSER,
 * and leave through the getters, writeTo and getSerializedSize. Fields at their default of 0 or
 * empty are skipped on the wire, so a stored zero cannot be told apart from an unset field. Parsed
 * fields with unrecognised numbers are kept in unknownFields and written back out.
 */
package com.miriren.common.entity.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holds only static descriptor state and the nested message types; the private constructor stops
 * instances from being created.
 */
public final class Common
{

    private Common()
    {
    }

    /**
     * Not final because it is assigned inside the anonymous assigner during the static block, and
     * the language forbids assigning a static final field from an inner class.
     */
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_proto_Result_descriptor;

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_proto_Result_fieldAccessorTable;

    public static Descriptors.FileDescriptor getDescriptor()
    {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry)
    {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Empty because nothing is registered here; the ExtensionRegistry overload above casts and
     * delegates to this one, so both behave alike.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry)
    {
    }

    /**
     * Order matters: the file descriptor must exist before the message descriptor and accessor
     * table are read from it. Result's descriptor getters read these fields, so using Result first
     * triggers this block.
     */
    static
    {
        // Serialized descriptor of client/common.proto
        String[] descriptorData = {"\n\023client/common.proto\022\005proto\"2\n\006Result\022\f\n\004Code\030\001 \001(\r\022\f\n\004Info\030\002 \001(\t\022\f\n\004MgID\030\003 \001(\rB\003\u00f8\001\001b\006proto3"};

        // The library hands the finished FileDescriptor to this callback, which stores it for
        // getDescriptor(); returning null means no extension registry is supplied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner()
        {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
            {
                Common.descriptor = root;
                return null;
            }
        };
        // The empty array means this descriptor is built with no dependency files.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);

        // Takes the first message type in the file as Result's descriptor, which the accessor
        // table and both getDescriptor methods then share.
        internal_static_proto_Result_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);

        // The library matches these names to the descriptor's fields in order and derives accessor
        // names such as getCode and setCode from them, so they must stay aligned with the getters
        // and setters below.
        String[] fieldNames = {"Code", "Info", "MgID"};
        internal_static_proto_Result_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_proto_Result_descriptor, fieldNames);
    }

    /**
     * Shared read view, so code that only reads fields can accept either a built Result or a
     * Builder in progress.
     */
    public interface ResultOrBuilder
            extends MessageOrBuilder
    {

        int getCode();

        String getInfo();

        ByteString getInfoBytes();

        int getMgID();
    }

    public static final class Result extends GeneratedMessageV3
            implements Common.ResultOrBuilder
    {
        private static final long serialVersionUID = 0L;

        public static final int CODE_FIELD_NUMBER = 1;

        /**
         * Holds a uint32 in a Java int, so values of 2^31 or more read back as negative numbers
         * while still encoding as unsigned.
         */
        private int code_;

        public static final int INFO_FIELD_NUMBER = 2;

        /**
         * Holds either a String or a ByteString and converts lazily between them. Being volatile
         * lets a conversion cached by one thread become visible to the others.
         */
        private volatile Object info_;

        public static final int MGID_FIELD_NUMBER = 3;

        private int mgID_;

        /**
         * -1 means not yet computed, 1 means initialized and 0 means not initialized.
         */
        private byte memoizedIsInitialized = -1;

        public static Result getDefaultInstance()
        {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor()
        {
            return Common.internal_static_proto_Result_descriptor;
        }

        public static Builder newBuilder()
        {
            // toBuilder sees the default instance and returns a fresh empty Builder without
            // merging anything.
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Result prototype)
        {
            // Copies only the prototype's non-default fields plus its unknown fields, following
            // the Builder's merge rules.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Result parseDelimitedFrom(InputStream input)
                throws IOException
        {
            // Reads a varint length prefix and then exactly that many bytes, so several messages
            // can be read one after another from one stream.
            return (Result) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Result parseFrom(ByteBuffer data)
                throws InvalidProtocolBufferException
        {
            return (Result) PARSER.parseFrom(data);
        }

        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Result)) {
                return super.equals(obj);
            }
            Result result = (Result) obj;

            // Info is compared as text, so an instance holding a ByteString and one holding an
            // equal String still compare equal.
            boolean equal = ((getCode() == result.getCode()) && getInfo().equals(result.getInfo())) && (getMgID() == result.getMgID());
            equal &= this.unknownFields.equals(result.unknownFields);

            return equal;
        }

        public int getCode()
        {
            return this.code_;
        }

        public Result getDefaultInstanceForType()
        {
            return DEFAULT_INSTANCE;
        }

        /**
         * After the first call from the ByteString form, the decoded String replaces it, so later
         * calls skip decoding.
         */
        public String getInfo()
        {
            Object ref = this.info_;
            if ((ref instanceof String)) {
                return (String) ref;
            }
            ByteString byteString = (ByteString) ref;
            String str = byteString.toStringUtf8();
            this.info_ = str;
            return str;
        }

        /**
         * Mirror of getInfo: encodes once and caches the bytes, which writeTo and
         * getSerializedSize then reuse.
         */
        public ByteString getInfoBytes()
        {
            Object ref = this.info_;
            if ((ref instanceof String))
            {
                ByteString byteString = ByteString.copyFromUtf8((String) ref);
                this.info_ = byteString;
                return byteString;
            }
            return (ByteString) ref;
        }

        public int getMgID()
        {
            return this.mgID_;
        }

        public Parser<Result> getParserForType()
        {
            return PARSER;
        }

        /**
         * Cached in memoizedSize with -1 meaning not yet computed. Example: Code 5 takes 1 tag
         * byte plus 1 varint byte, 2 bytes; Info "ok" takes 1 tag byte, 1 length byte and 2 data
         * bytes, 4 bytes; with MgID 0 skipped the total is 6 plus any unknown fields.
         */
        public int getSerializedSize()
        {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            i = 0;
            int j = this.code_;
            if (j != 0) {
                i = 0 + CodedOutputStream.computeUInt32Size(1, j);
            }
            // Testing through getInfoBytes caches the byte form in info_, so computeStringSize
            // measures bytes without encoding the text again.
            if (!getInfoBytes().isEmpty()) {
                i += GeneratedMessageV3.computeStringSize(2, this.info_);
            }
            j = this.mgID_;
            if (j != 0) {
                i += CodedOutputStream.computeUInt32Size(3, j);
            }
            i += this.unknownFields.getSerializedSize();
            this.memoizedSize = i;

            return i;
        }

        public final UnknownFieldSet getUnknownFields()
        {
            return this.unknownFields;
        }

        /**
         * 0 means not yet computed, so a real hash of 0 is recomputed on each call. Each field
         * adds 37 times its field number, then 53 times its value's hash, so equal messages always
         * produce equal hashes.
         */
        public int hashCode()
        {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            i = 779 + getDescriptor().hashCode();
            int j = i * 37 + 1;
            j = j * 53 + getCode();
            j = (j * 37 + 2) * 53 + getInfo().hashCode();
            j = (j * 37 + 3) * 53 + getMgID();
            j = j * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = j;

            return j;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
        {
            return Common.internal_static_proto_Result_fieldAccessorTable.ensureFieldAccessorsInitialized(Result.class, Builder.class);
        }

        /**
         * The memo holds only 1 or -1 here, so the method always returns true, as there are no
         * required fields to check.
         */
        public final boolean isInitialized()
        {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;

            return true;
        }

        /**
         * Writes fields in ascending field-number order and skips the same defaults as
         * getSerializedSize, so the bytes written match the size reported.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException
        {
            int i = this.code_;
            if (i != 0) {
                output.writeUInt32(1, i);
            }
            if (!getInfoBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.info_);
            }
            i = this.mgID_;
            if (i != 0) {
                output.writeUInt32(3, i);
            }
            this.unknownFields.writeTo(output);
        }

        public Builder newBuilderForType()
        {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent)
        {
            // The parent is notified when this Builder changes, which lets an enclosing builder
            // track nested edits.
            return new Builder(parent);
        }

        public static Result parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return (Result) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Result parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return (Result)PARSER.parseFrom(data, extensionRegistry);
        }

        public static Result parseFrom(ByteString data)
                throws InvalidProtocolBufferException
        {
            return (Result)PARSER.parseFrom(data);
        }

        public static Result parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return (Result)PARSER.parseFrom(data, extensionRegistry);
        }

        public static Result parseFrom(CodedInputStream input)
                throws IOException
        {
            return (Result)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Result parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return (Result)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Parser<Result> parser()
        {
            return PARSER;
        }

        /**
         * Builds from the current values; the default instance skips the merge because it has
         * nothing to copy.
         */
        public Builder toBuilder()
        {
            if (this == DEFAULT_INSTANCE) {
                return new Builder();
            }
            return new Builder().mergeFrom(this);
        }

        public static Result parseFrom(InputStream input)
                throws IOException
        {
            return (Result)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Result parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException
        {
            return (Result)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Result parseFrom(byte[] data)
                throws InvalidProtocolBufferException
        {
            return (Result)PARSER.parseFrom(data);
        }

        public static Result parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            return (Result)PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Declared before PARSER and built with the no-argument constructor, so it holds 0, "" and
         * 0 and no unknown fields.
         */
        private static final Result DEFAULT_INSTANCE = new Result();

        private static final Parser<Result> PARSER = new AbstractParser<Result>()
        {
            // Returns without checking initialization; the public parseFrom methods go through
            // AbstractParser, which performs that check afterwards.
            public Common.Result parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException
            {
                return new Common.Result(input, extensionRegistry);
            }
        };

        private Result(GeneratedMessageV3.Builder<?> builder)
        {
            super(builder);
        }

        private Result()
        {
            this.code_ = 0;

            this.info_ = "";

            this.mgID_ = 0;
        }

        /**
         * Each tag is the field number shifted left three bits, ORed with the wire type. Field 1
         * as a varint is 1<<3|0 = 8, field 2 as length-delimited is 2<<3|2 = 18, and field 3 as a
         * varint is 3<<3|0 = 24. A repeated tag overwrites the earlier value.
         */
        private Result(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException
        {
            this();
            UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
            boolean done = false;
            try
            {
                // Read tagged fields until end of input or an unparseable unknown field
                while (!done)
                {
                    int tag = input.readTag();
                    // readTag returns 0 at the end of input, which ends the message normally.
                    if (tag == 0)
                    {
                        done = true;
                    }
                    else if (tag == 8)
                    {
                        this.code_ = input.readUInt32();
                    }
                    else if (tag == 18)
                    {
                        // Fails with InvalidProtocolBufferException if the bytes are not valid
                        // UTF-8, so info_ only ever holds text that decodes.
                        this.info_ = input.readStringRequireUtf8();
                    }
                    else if (tag == 24)
                    {
                        this.mgID_ = input.readUInt32();
                    }
                    else if (!parseUnknownFieldProto3(input, builder, extensionRegistry, tag))
                    {
                        // A false return from parseUnknownFieldProto3 stops reading; otherwise the
                        // field has been stored in builder to be kept with the message.
                        done = true;
                    }
                }
            }
            catch (InvalidProtocolBufferException e)
            {
                // Attaches the fields read so far, so callers such as Builder.mergeFrom can
                // recover the partial message.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e)
            {
                // Other read failures are wrapped the same way, so callers only ever see
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally
            {
                // Runs on success and on failure, so an unfinished message still carries the
                // unknown fields read before the error.
                this.unknownFields = builder.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Mutable, chainable counterpart of Result; each setter and clear method calls onChanged
         * so that any parent builder is notified.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder>
                implements Common.ResultOrBuilder
        {
            private int code_;
            /**
             * Same dual String or ByteString storage as in Result, converted on demand by getInfo
             * and getInfoBytes.
             */
            private Object info_;
            private int mgID_;

            public static final Descriptors.Descriptor getDescriptor()
            {
                return Common.internal_static_proto_Result_descriptor;
            }

            /**
             * There are no nested message fields, so there are no sub-builders to create here.
             */
            private void maybeForceBuilderInitialization() {}

            private Builder()
            {
                this.info_ = "";

                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent)
            {
                super(parent);
                this.info_ = "";

                maybeForceBuilderInitialization();
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value)
            {
                return (Builder) super.addRepeatedField(field, value);
            }

            /**
             * Because isInitialized always returns true, build returns the same message as
             * buildPartial and never throws.
             */
            public Result build()
            {
                Result result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public Result buildPartial()
            {
                // The Result(builder) constructor takes the builder's unknown fields; the lines
                // after it copy the declared fields.
                Result result = new Result(this);
                result.code_ = this.code_;
                // The reference is shared rather than copied; both String and ByteString are
                // immutable, so later edits to this Builder do not reach the built Result.
                result.info_ = this.info_;
                result.mgID_ = this.mgID_;
                onBuilt();

                return result;
            }

            public Builder clear()
            {
                super.clear();
                this.code_ = 0;

                this.info_ = "";

                this.mgID_ = 0;

                return this;
            }

            public Builder clearCode()
            {
                this.code_ = 0;

                onChanged();

                return this;
            }

            public Builder clearField(Descriptors.FieldDescriptor field)
            {
                return (Builder) super.clearField(field);
            }

            public Builder clearInfo()
            {
                // Resets to the default instance's empty string.
                this.info_ = Result.getDefaultInstance().getInfo();

                onChanged();

                return this;
            }

            public Builder clearMgID()
            {
                this.mgID_ = 0;

                onChanged();

                return this;
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof)
            {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder clone()
            {
                return (Builder) super.clone();
            }

            public int getCode()
            {
                return this.code_;
            }

            public Result getDefaultInstanceForType()
            {
                return Result.getDefaultInstance();
            }

            public Descriptors.Descriptor getDescriptorForType()
            {
                return Common.internal_static_proto_Result_descriptor;
            }

            public String getInfo()
            {
                Object ref = this.info_;
                if (!(ref instanceof String))
                {
                    ByteString byteString = (ByteString) ref;
                    String str = byteString.toStringUtf8();
                    this.info_ = str;
                    return str;
                }
                return (String) ref;
            }

            public ByteString getInfoBytes()
            {
                Object ref = this.info_;
                if ((ref instanceof String))
                {
                    ByteString byteString = ByteString.copyFromUtf8((String) ref);
                    this.info_ = byteString;
                    return byteString;
                }
                return (ByteString) ref;
            }

            public int getMgID()
            {
                return this.mgID_;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable()
            {
                return Common.internal_static_proto_Result_fieldAccessorTable.ensureFieldAccessorsInitialized(Result.class, Builder.class);
            }

            public final boolean isInitialized()
            {
                return true;
            }

            public Builder mergeFrom(Message other)
            {
                // Other Message types take the descriptor-based merge in the superclass, which
                // works field by field through the accessor table.
                if (other instanceof Result) {
                    return mergeFrom((Result) other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Only non-default values overwrite. Example: a builder with Code 7 merged with a
             * message whose Code is 0 keeps 7, while a non-empty Info in the other message
             * replaces this one. Unknown fields are combined rather than replaced.
             */
            public Builder mergeFrom(Result other)
            {
                if (other == Result.getDefaultInstance()) {
                    return this;
                }
                if (other.getCode() != 0) {
                    setCode(other.getCode());
                }
                if (!other.getInfo().isEmpty()) {
                    // Copies the raw field so that whichever form other already holds, String or
                    // ByteString, is kept without converting it.
                    this.info_ = other.info_;
                    onChanged();
                }
                if (other.getMgID() != 0) {
                    setMgID(other.getMgID());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException
            {
                Result parsedResult = null;
                try
                {
                    // Calls parsePartialFrom directly, so no initialization check runs before the
                    // merge.
                    parsedResult = (Result) Result.PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e)
                {
                    // On failure the fields parsed so far are still merged in the finally block
                    // before the exception is rethrown.
                    parsedResult = (Result) e.getUnfinishedMessage();
                    // If the failure came from an underlying IOException, that original exception
                    // is rethrown instead of the protobuf wrapper.
                    throw e.unwrapIOException();
                }
                finally
                {
                    if (parsedResult != null) {
                        mergeFrom(parsedResult);
                    }
                }
                return this;
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields)
            {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            public Builder setCode(int value)
            {
                this.code_ = value;

                onChanged();

                return this;
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value)
            {
                return (Builder) super.setField(field, value);
            }

            public Builder setInfo(String value)
            {
                // Null is rejected with NullPointerException, so info_ is never null.
                if (value != null) {
                    this.info_ = value;

                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setInfoBytes(ByteString value)
            {
                if (value != null)
                {
                    // Bytes that are not valid UTF-8 are rejected here before being stored, which
                    // keeps the same rule the parser enforces.
                    AbstractMessageLite.checkByteStringIsUtf8(value);

                    this.info_ = value;

                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setMgID(int value)
            {
                this.mgID_ = value;

                onChanged();

                return this;
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value)
            {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields)
            {
                // Replaces the existing unknown fields rather than merging with them, unlike
                // mergeUnknownFields.
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }
        }
    }
}
