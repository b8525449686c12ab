/*
 * A message holding a repeated list of Item in protocol buffer style: parsing reads each field 1
 * entry into a list that is frozen at the end, b writes them back as field 1 followed by the
 * retained unknown fields, and getSerializedSize caches the encoded length. Builder keeps its
 * list, copies it before its first change and freezes it when buildPartial hands it to a message,
 * so a message and a builder can share one list without seeing each other's later changes. PARSER,
 * newBuilder and Builder.Y are the entry points.
 */
package protos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemList extends sf.i_2 implements sf.r_2 {
   public static sf.s_2<ItemList> PARSER = new sf.b_2<ItemList>() {
      @Override
      public ItemList a(sf.e_2 input, sf.g_2 extensionRegistry) throws sf.k_2 {
         return new ItemList(input, extensionRegistry);
      }
   };
   /**
    * Built by the noInit constructor, which leaves items null; the static block below gives it the
    * empty list.
    */
   private static final ItemList defaultInstance = new ItemList(true);
   /**
    * -1 means not yet computed, 1 means initialized.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * -1 means not yet computed; safe to cache because the list cannot change after construction.
    */
   private int memoizedSerializedSize = -1;
   private List<Item> items;
   private final sf.d_2 unknownFields;

   private ItemList(sf.i_2.b_2 builder) {
      super(builder);
      this.unknownFields = builder.f();
   }

   private ItemList(boolean noInit) {
      this.unknownFields = sf.d_2.a;
   }

   public static ItemList getDefaultInstance() {
      return defaultInstance;
   }

   private ItemList(sf.e_2 input, sf.g_2 extensionRegistry) throws sf.k_2 {
      this.initFields();
      sf.d_2.b_2 unknownFields = sf.d_2.E();
      sf.f_2 output = sf.f_2.J(unknownFields, 1);
      boolean done = false;
      int mutable_bitField0_ = 0;

      try {
         while(!done) {
            int tag = input.K();
            switch (tag) {
               case 0:
                  done = true;
                  break;
               // Reads what b writes as field 1 (field number 1, length-delimited), one Item per
               // occurrence.
               case 10:
                  // The bit records that the shared empty list has been replaced by a private
                  // ArrayList, so this happens only once.
                  if ((mutable_bitField0_ & 1) != 1) {
                     this.items = new ArrayList();
                     mutable_bitField0_ |= 1;
                  }

                  this.items.add(input.u(protos.Item.PARSER, extensionRegistry));
                  break;
               default:
                  // Other tags go to j with the unknown-field buffer; a false return stops
                  // parsing.
                  if (!this.j(input, output, extensionRegistry, tag)) {
                     done = true;
                  }
            }
         }
      } catch (sf.k_2 e) {
         // Both failure paths rethrow as sf.k_2, passing along this partly built message; the
         // finally block still freezes the list and stores the unknown fields.
         throw e.i(this);
      } catch (IOException e) {
         throw (new sf.k_2(e.getMessage())).i(this);
      } finally {
         // Only a list the parser created is wrapped; with no items read, items stays the empty
         // list from initFields.
         if ((mutable_bitField0_ & 1) == 1) {
            this.items = Collections.unmodifiableList(this.items);
         }

         try {
            output.I();
         } catch (IOException e) {
         } finally {
            this.unknownFields = unknownFields.g();
         }

         this.g();
      }

   }

   public sf.s_2<ItemList> getParserForType() {
      return PARSER;
   }

   public List<Item> getItemsList() {
      return this.items;
   }

   public int getItemsCount() {
      return this.items.size();
   }

   private void initFields() {
      this.items = Collections.emptyList();
   }

   /**
    * With no required fields, the first call caches 1 and the result is always true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public void b(sf.f_2 output) throws IOException {
      // Computes and caches sizes before anything is written.
      this.getSerializedSize();

      for(int i = 0; i < this.items.size(); ++i) {
         output.d0(1, this.items.get(i));
      }

      output.i0(this.unknownFields);
   }

   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;

         for(int i = 0; i < this.items.size(); ++i) {
            size += sf.f_2.s(1, this.items.get(i));
         }

         size += this.unknownFields.size();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   public static Builder newBuilder() {
      return protos.ItemList.Builder.create();
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   public static Builder newBuilder(ItemList prototype) {
      return newBuilder().i(prototype);
   }

   public Builder toBuilder() {
      return newBuilder(this);
   }

   static {
      defaultInstance.initFields();
   }

   public static final class Builder extends sf.i_2.b_2<ItemList, Builder> implements sf.r_2 {
      /**
       * Bit 1 is set while items is a private ArrayList; when clear, items may be shared or
       * unmodifiable, so ensureItemsIsMutable copies before any write.
       */
      private int bits;
      private List<Item> items;

      private Builder() {
         this.items = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
      }

      private static Builder create() {
         return new Builder();
      }

      /**
       * Goes through buildPartial, which freezes this builder's list, so both builders copy before
       * their next change.
       */
      public Builder clone() {
         return create().i(this.buildPartial());
      }

      public ItemList build() {
         ItemList result = this.buildPartial();
         if (!result.isInitialized()) {
            throw sf.a_2.a_3.d(result);
         } else {
            return result;
         }
      }

      /**
       * Freezes the list, clears bit 1 (-2 clears only that bit) and shares it with the result; a
       * later merge into this builder copies first, so the built message never changes.
       */
      public ItemList buildPartial() {
         ItemList result = new ItemList(this);
         if ((this.bits & 1) == 1) {
            this.items = Collections.unmodifiableList(this.items);
            this.bits &= -2;
         }

         result.items = this.items;
         return result;
      }

      /**
       * Merging the default instance returns at once. An empty builder takes other's list by
       * reference with bit 1 cleared; a non-empty one copies if needed and appends, so a builder
       * with 2 items merged with a 3-item message ends with 5, in order.
       */
      public Builder i(ItemList other) {
         if (other == protos.ItemList.getDefaultInstance()) {
            return this;
         } else {
            if (!other.items.isEmpty()) {
               if (this.items.isEmpty()) {
                  this.items = other.items;
                  this.bits &= -2;
               } else {
                  this.ensureItemsIsMutable();
                  this.items.addAll(other.items);
               }
            }

            this.j(super.f().b(other.unknownFields));
            return this;
         }
      }

      /**
       * If parsing throws sf.k_2, the ItemList from e.a() is still merged in the finally block
       * before the exception propagates.
       */
      public Builder Y(sf.e_2 input, sf.g_2 extensionRegistry) throws IOException {
         ItemList parsedMessage = null;

         try {
            parsedMessage = (ItemList)ItemList.PARSER.a(input, extensionRegistry);
         } catch (sf.k_2 e) {
            parsedMessage = (ItemList)e.a();
            throw e;
         } finally {
            if (parsedMessage != null) {
               this.i(parsedMessage);
            }

         }

         return this;
      }

      private void ensureItemsIsMutable() {
         if ((this.bits & 1) != 1) {
            this.items = new ArrayList(this.items);
            this.bits |= 1;
         }

      }
   }
}
