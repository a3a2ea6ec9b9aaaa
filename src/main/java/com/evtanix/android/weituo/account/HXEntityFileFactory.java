/*
 * Encodes and decodes the messages by hand with protobuf's CodedOutputStream and CodedInputStream
 * rather than generated classes. An UploadRequest is built from EntityFiles through the builders
 * and serialised with toByteArray, each file nested as a length-delimited field. A
 * DownloadResponse is read back with parseFrom, which decodes its nested files with
 * EntityFile.parseFrom. Built and parsed objects have final fields and unmodifiable lists.
 */
package com.evtanix.android.weituo.account;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Protobuf messages of the user file store on the quote server (the self-stock list and the broker
 * list are kept there as files). Wire format:
 * EntityFile { bytes id = 1; bytes value = 2; },
 * UploadRequest { repeated EntityFile file = 1; },
 * DownloadResponse { int32 code = 1; int64 version = 2; repeated EntityFile file = 3; }.
 */
public final class HXEntityFileFactory {

    private HXEntityFileFactory() {
    }

    public static final class EntityFile {
        private final ByteString id;
        private final ByteString value;

        private EntityFile(ByteString id, ByteString value) {
            this.id = id;
            this.value = value;
        }

        public ByteString getId() {
            return id;
        }

        public ByteString getValue() {
            return value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                // Both fields are always written with tag and length, even when empty, so an
                // EntityFile encodes to at least four bytes.
                out.writeBytes(1, id);
                out.writeBytes(2, value);
                out.flush();
            } catch (IOException e) {
                // The writes go to an in-memory stream; any IOException is rethrown unchecked, so
                // callers need not declare it.
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        static EntityFile parseFrom(ByteString data) throws InvalidProtocolBufferException {
            ByteString id = ByteString.EMPTY;
            ByteString value = ByteString.EMPTY;
            CodedInputStream in = data.newCodedInput();
            try {
                int tag;
                // readTag returns 0 at the end of input, which ends the loop; fields missing from
                // the input keep their empty defaults, and a field that appears twice keeps its
                // last value.
                while ((tag = in.readTag()) != 0) {
                    switch (WireFormat.getTagFieldNumber(tag)) {
                        case 1:
                            id = in.readBytes();
                            break;
                        case 2:
                            value = in.readBytes();
                            break;
                        default:
                            // Unknown fields are skipped, so messages that carry extra fields
                            // still parse.
                            in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                // Any other read failure is reported as a parse failure, so callers handle a
                // single exception type.
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return new EntityFile(id, value);
        }

        public static final class Builder {
            private ByteString id = ByteString.EMPTY;
            private ByteString value = ByteString.EMPTY;

            public Builder setId(ByteString id) {
                this.id = id;
                return this;
            }

            public Builder setValue(ByteString value) {
                this.value = value;
                return this;
            }

            public EntityFile build() {
                return new EntityFile(id, value);
            }
        }
    }

    public static final class UploadRequest {
        private final List<EntityFile> files;

        private UploadRequest(List<EntityFile> files) {
            this.files = files;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            try {
                for (EntityFile file : files) {
                    // Each file is serialised first and written as bytes under field 1, which is
                    // how protobuf encodes an embedded message.
                    out.writeBytes(1, ByteString.copyFrom(file.toByteArray()));
                }
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        public static final class Builder {
            private final List<EntityFile> files = new ArrayList<EntityFile>();

            public Builder addFile(EntityFile file) {
                files.add(file);
                return this;
            }

            public UploadRequest build() {
                // The builder's list is copied, so files added after build do not change the
                // request already built.
                return new UploadRequest(Collections.unmodifiableList(new ArrayList<EntityFile>(files)));
            }
        }
    }

    public static final class DownloadResponse {
        private final int code;
        private final long version;
        private final List<EntityFile> files;

        private DownloadResponse(int code, long version, List<EntityFile> files) {
            this.code = code;
            this.version = version;
            this.files = files;
        }

        public int getCode() {
            return code;
        }

        public long getVersion() {
            return version;
        }

        public List<EntityFile> getFileList() {
            return files;
        }

        public static DownloadResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // Missing fields leave code and version at 0 and the list empty, the same as
            // protobuf's defaults.
            int code = 0;
            long version = 0;
            List<EntityFile> files = new ArrayList<EntityFile>();
            CodedInputStream in = CodedInputStream.newInstance(data);
            try {
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (WireFormat.getTagFieldNumber(tag)) {
                        case 1:
                            // readInt32 and readInt64 read varints, matching the int32 and int64
                            // field types.
                            code = in.readInt32();
                            break;
                        case 2:
                            version = in.readInt64();
                            break;
                        case 3:
                            // Each field-3 entry adds one file in wire order; a malformed nested
                            // file makes the whole response fail to parse.
                            files.add(EntityFile.parseFrom(in.readBytes()));
                            break;
                        default:
                            in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return new DownloadResponse(code, version, Collections.unmodifiableList(files));
        }
    }
}
