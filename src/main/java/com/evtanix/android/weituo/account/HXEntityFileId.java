package com.evtanix.android.weituo.account;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

@SuppressWarnings("all")
public final class HXEntityFileId {

    public static final class EntityFileId extends GeneratedMessage implements EntityFileIdOrBuilder {
        public static Parser<EntityFileId> PARSER = new AbstractParser<EntityFileId>() {
            public EntityFileId parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new EntityFileId(input, extensionRegistry);
            }
        };
        public static final int SN_FIELD_NUMBER = 1;
        private static final EntityFileId defaultInstance = new EntityFileId(true);
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;
        private int sn_;
        private final UnknownFieldSet unknownFields;

        static {
            defaultInstance.initFields();
        }

        private EntityFileId(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static EntityFileId getDefaultInstance() {
            return defaultInstance;
        }

        private EntityFileId(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.sn_ = input.readInt32();
                            break;
                        default:
                            if (parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                break;
                            } else {
                                done = true;
                                break;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e2) {
                throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        private EntityFileId(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return HXEntityFileId.descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
            return HXEntityFileId.fieldAccessorTable.ensureFieldAccessorsInitialized(EntityFileId.class, Builder.class);
        }

        public Parser<EntityFileId> getParserForType() {
            return PARSER;
        }

        public EntityFileId getDefaultInstanceForType() {
            return defaultInstance;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public boolean hasSn() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getSn() {
            return this.sn_;
        }

        private void initFields() {
            this.sn_ = 0;
        }

        public final boolean isInitialized() {
            if (this.memoizedIsInitialized != -1) {
                return this.memoizedIsInitialized == 1;
            } else if (hasSn()) {
                this.memoizedIsInitialized = 1;
                return true;
            } else {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.sn_);
            }
            getUnknownFields().writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt32Size(1, this.sn_);
            }
            size += getUnknownFields().getSerializedSize();
            this.memoizedSerializedSize = size;
            return size;
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static EntityFileId parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static EntityFileId parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static EntityFileId parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static EntityFileId parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static EntityFileId parseFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static EntityFileId parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static EntityFileId parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static EntityFileId parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static EntityFileId parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static EntityFileId parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(EntityFileId prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            return new Builder(parent);
        }

        public static final class Builder extends com.google.protobuf.GeneratedMessage.Builder<Builder> implements EntityFileIdOrBuilder {
            private int bitField0_;
            private int sn_;

            public static final Descriptors.Descriptor getDescriptor() {
                return HXEntityFileId.descriptor;
            }

            protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                return HXEntityFileId.fieldAccessorTable.ensureFieldAccessorsInitialized(EntityFileId.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean alwaysUse = EntityFileId.alwaysUseFieldBuilders;
            }

            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                this.sn_ = 0;
                this.bitField0_ &= -2;
                return this;
            }

            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return HXEntityFileId.descriptor;
            }

            public EntityFileId getDefaultInstanceForType() {
                return EntityFileId.getDefaultInstance();
            }

            public EntityFileId build() {
                EntityFileId result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public EntityFileId buildPartial() {
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                EntityFileId result = new EntityFileId(this);
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                result.sn_ = this.sn_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof EntityFileId) {
                    return mergeFrom((EntityFileId) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(EntityFileId other) {
                if (other == EntityFileId.getDefaultInstance()) {
                    return this;
                }
                if (other.hasSn()) {
                    setSn(other.getSn());
                }
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return hasSn();
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                EntityFileId entityFileId = null;
                try {
                    entityFileId = EntityFileId.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    entityFileId = (EntityFileId) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (entityFileId != null) {
                        mergeFrom(entityFileId);
                    }
                }
                return this;
            }

            public boolean hasSn() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getSn() {
                return this.sn_;
            }

            public Builder setSn(int value) {
                this.bitField0_ |= 1;
                this.sn_ = value;
                onChanged();
                return this;
            }

            public Builder clearSn() {
                this.bitField0_ &= -2;
                this.sn_ = 0;
                onChanged();
                return this;
            }
        }
    }

    public interface EntityFileIdOrBuilder extends MessageOrBuilder {
        int getSn();

        boolean hasSn();
    }

    private static Descriptors.Descriptor descriptor;
    private static GeneratedMessage.FieldAccessorTable fieldAccessorTable;

    public static Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    private static Descriptors.FileDescriptor fileDescriptor;

    static {
        String[] descriptorData = new String[]{"\n\u0014HXEntityFileId.proto\"\u001a\n\fEntityFileId\u0012\n\n\u0002sn\u0018\u0001 \u0002(\u0005B8\n&com.hexin.android.component.stockgroupB\u000eHXEntityFileId"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                HXEntityFileId.fileDescriptor = root;
                HXEntityFileId.descriptor = HXEntityFileId.getFileDescriptor().getMessageTypes().get(0);
                HXEntityFileId.fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(HXEntityFileId.descriptor, new String[]{"Sn"});
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
    }
}
